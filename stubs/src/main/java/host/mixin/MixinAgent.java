// The host's class-load hook: a java agent that boots Mixin and lets it transform each loading class.
package host.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent implements ClassFileTransformer {
    /** The mod's config (named in its neoforge.mods.toml) and those of the stand-in mods that are mixin mods. */
    public static final String[] CONFIGS = {"mca_vamp_compat.mixins.json", "mca_ev_compat.mixins.json",
            "bloodlines.mixins.json", "werewolves.mixins.json"};
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "com/llamalad7/mixinextras/", "org/objectweb/asm/", "host/mixin/", "org/junit/", "org/apache/maven/",
            "org/slf4j/", "com/google/"};

    /** The first class that Mixin failed to transform: the game's start would fail with it (see Host). */
    private static volatile IllegalStateException failure;

    private final IMixinTransformer transformer;
    private final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (String config : CONFIGS) {
            // Like the loader, only the configs of mods that are present.
            if (MixinAgent.class.getClassLoader().getResource(config) != null) {
                Mixins.addConfiguration(config);
            }
        }
        for (MixinEnvironment.Phase phase : new MixinEnvironment.Phase[] {
                MixinEnvironment.Phase.PREINIT, MixinEnvironment.Phase.INIT, MixinEnvironment.Phase.DEFAULT}) {
            MixinEnvironment.getEnvironment(phase).setSide(MixinEnvironment.Side.CLIENT);
        }
        IMixinTransformer transformer = ((HostMixinService) MixinService.getService()).transformerFactory()
                .createTransformer();
        MixinExtrasBootstrap.init();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new MixinAgent(transformer));
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain,
            byte[] bytes) {
        if (loader == null || className == null || redefined != null || busy.get() || skipped(className)) {
            return null;
        }
        busy.set(true);
        try {
            String name = className.replace('/', '.');
            byte[] result = transformer.transformClassBytes(name, name, bytes);
            return result == bytes ? null : result;
        } catch (Throwable error) {
            // The JVM would swallow this and load the class unchanged: kept, so the host stops with it as the game does.
            if (failure == null) {
                failure = new IllegalStateException("Mixin failed to transform " + className.replace('/', '.'), error);
            }
            return null;
        } finally {
            busy.set(false);
        }
    }

    /** Throws the first transformation failure, if any. */
    public static void rethrowFailure() {
        if (failure != null) {
            throw failure;
        }
    }

    private static boolean skipped(String className) {
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
