// Stand-in for NeoForge's IAttachmentHolder: an object (an entity) that carries data attachments.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    <T> T getData(AttachmentType<T> type);

    <T> T setData(AttachmentType<T> type, T data);

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }
}
