package de.maxhenkel.easyvillagers.net;

public class MessageCycleTrades {
}
