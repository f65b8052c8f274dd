package net.neoforged.neoforge.attachment;

public class AttachmentType {
}
