package net.conczin.mca.client.book.pages;

public class TextPage {
}
