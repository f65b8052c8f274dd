// Stand-in for NeoForge's AttachmentType: how an attachment's default value is made and whether/how it is saved.
package net.neoforged.neoforge.attachment;

import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValueConstructor;
    private final IAttachmentSerializer<?, T> serializer;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueConstructor = builder.defaultValueConstructor;
        this.serializer = builder.serializer;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return builder(holder -> defaultValueSupplier.get());
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValueConstructor) {
        return new Builder<>(defaultValueConstructor);
    }

    public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Supplier<T> defaultValueSupplier) {
        return serializable(holder -> defaultValueSupplier.get());
    }

    public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Function<IAttachmentHolder, T> defaultValueConstructor) {
        return builder(defaultValueConstructor).serialize(new IAttachmentSerializer<S, T>() {
            @Override
            public T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider) {
                T value = defaultValueConstructor.apply(holder);
                value.deserializeNBT(provider, tag);
                return value;
            }

            @Override
            public S write(T attachment, HolderLookup.Provider provider) {
                return attachment.serializeNBT(provider);
            }
        });
    }

    public boolean isSerializable() {
        return serializer != null;
    }

    T createDefault(IAttachmentHolder holder) {
        return defaultValueConstructor.apply(holder);
    }

    @SuppressWarnings("unchecked")
    Tag write(Object value, HolderLookup.Provider provider) {
        return serializer == null ? null : ((IAttachmentSerializer<Tag, T>) serializer).write((T) value, provider);
    }

    @SuppressWarnings("unchecked")
    T read(IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) {
        return ((IAttachmentSerializer<Tag, T>) serializer).read(holder, tag, provider);
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValueConstructor;
        private IAttachmentSerializer<?, T> serializer;

        private Builder(Function<IAttachmentHolder, T> defaultValueConstructor) {
            this.defaultValueConstructor = defaultValueConstructor;
        }

        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            this.serializer = serializer;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
