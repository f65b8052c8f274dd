package net.conczin.mca.client.book;

public class Book {
}
