// Stand-in for FML's ModLoader: constructs a @Mod class, registers its @EventBusSubscriber classes (each
// listener on the mod or game bus by its event's type) and posts events on every mod bus.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class ModLoader {
    private ModLoader() {
    }

    // Adds a container for the mod to ModList, builds the @Mod class with the (IEventBus, ModContainer, Dist)
    // parameters its constructor asks for, then registers the mod's @EventBusSubscriber classes found beside it.
    public static ModContainer loadMod(Class<?> modClass, String version, Dist dist) throws ReflectiveOperationException, IOException {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass + " has no @Mod annotation");
        }
        ModContainer container = new ModContainer(mod.value(), version);
        ModList.get().add(container);
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(modClass + " must have exactly one public constructor");
        }
        Constructor<?> constructor = constructors[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            if (type == IEventBus.class) {
                args[i] = container.getEventBus();
            } else if (type == ModContainer.class) {
                args[i] = container;
            } else if (type == Dist.class) {
                args[i] = dist;
            } else {
                throw new IllegalStateException("Unsupported @Mod constructor parameter " + type);
            }
        }
        constructor.newInstance(args);
        for (String className : findAnnotatedClasses(modClass, EventBusSubscriber.class)) {
            Class<?> subscriber = Class.forName(className, false, modClass.getClassLoader());
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            boolean forThisMod = annotation.modid().isEmpty() || annotation.modid().equals(container.getModId());
            if (forThisMod && Arrays.asList(annotation.value()).contains(dist)) {
                Class.forName(className, true, modClass.getClassLoader());
                registerStaticListeners(subscriber, annotation.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS);
            }
        }
        return container;
    }

    // Each static @SubscribeEvent method goes to the bus the annotation names (the game bus unless it
    // says MOD); the bus refuses an event type that does not belong on it.
    @SuppressWarnings("unchecked")
    private static void registerStaticListeners(Class<?> subscriber, IEventBus bus) {
        for (Method method : subscriber.getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), type, event -> {
                try {
                    // An exception thrown by the subscriber arrives as InvocationTargetException
                    // and is rethrown wrapped in IllegalStateException, whereas NeoForge's bus
                    // calls the method through a generated listener, so the subscriber's own
                    // exception propagates.
                    method.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Subscriber " + method + " failed", e);
                }
            });
        }
    }

    public static <T extends Event & IModBusEvent> void postEvent(T event) {
        for (ModContainer container : ModList.get().getSortedMods()) {
            container.getEventBus().post(event);
        }
    }

    // Names the classes, beside the mod class in its folder or jar, that carry the annotation; reads the
    // class files without loading them (as FML's scan data does), e.g. for @GameTestHolder.
    public static List<String> findAnnotatedClasses(Class<?> modClass, Class<? extends Annotation> annotation) throws IOException {
        String descriptor = Type.getDescriptor(annotation);
        List<String> found = new ArrayList<>();
        Path root;
        try {
            root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    try (InputStream in = Files.newInputStream(file)) {
                        addIfAnnotated(in, descriptor, found);
                    }
                }
            }
        } else {
            try (JarFile jar = new JarFile(root.toFile())) {
                for (JarEntry entry : jar.stream().filter(e -> e.getName().endsWith(".class")).toList()) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        addIfAnnotated(in, descriptor, found);
                    }
                }
            }
        }
        return found;
    }

    private static void addIfAnnotated(InputStream in, String descriptor, List<String> found) throws IOException {
        ClassReader reader = new ClassReader(in);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (desc.equals(descriptor)) {
                    found.add(reader.getClassName().replace('/', '.'));
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
