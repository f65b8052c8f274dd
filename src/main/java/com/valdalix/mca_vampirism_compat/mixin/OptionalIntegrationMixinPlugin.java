/*
 * Decides, for each mixin class name, whether Mixin should apply it, by probing this class's
 * loader for class files instead of loading classes. The two Bloodlines handler mixins are matched
 * by exact name and need a specific method name and descriptor in their target.
 * McaWerewolves-prefixed mixins need the Werewolves API class. EasyVillagers-, McaEvCompat- and
 * other Bloodlines-prefixed mixins need their own target class file. Everything else always
 * applies, and the remaining plugin callbacks do nothing.
 */
package com.valdalix.mca_vampirism_compat.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies optional integration mixins only when their target classes or
 * methods are present.
 */
public final class OptionalIntegrationMixinPlugin implements IMixinConfigPlugin {
    /**
     * The trailing dot makes each prefix match only the start of a simple class name inside this
     * package.
     */
    private static final String MIXIN_PACKAGE = "com.valdalix.mca_vampirism_compat.mixin.";
    private static final String EASY_VILLAGERS_MIXIN_PREFIX = MIXIN_PACKAGE + "EasyVillagers";
    private static final String MCA_EV_COMPAT_MIXIN_PREFIX = MIXIN_PACKAGE + "McaEvCompat";
    private static final String MCA_WEREWOLVES_MIXIN_PREFIX = MIXIN_PACKAGE + "McaWerewolves";
    private static final String BLOODLINES_MIXIN_PREFIX = MIXIN_PACKAGE + "Bloodlines";
    /**
     * Slash-separated resource path, the form ClassLoader resource lookups expect.
     */
    private static final String WEREWOLF_TRANSFORMABLE_RESOURCE =
            "de/teamlapen/werewolves/api/entities/werewolf/WerewolfTransformable.class";

    private static final String BLOODLINES_V2_MIXIN = "com.valdalix.mca_vampirism_compat.mixin.BloodlinesBloodknightMixin";
    private static final String BLOODLINES_V2_TARGET_RESOURCE =
            "com/thedrofdoctoring/bloodlines/capabilities/bloodlines/BloodlineEventHandler.class";
    /**
     * Name and descriptor must both match exactly; if the target method differs in either, the V2
     * mixin is skipped.
     */
    private static final String BLOODLINES_V2_DRINK_HANDLER = "lambda$onBloodDrink$2";
    /**
     * Three parameters (the drink event, the vampire player and the bloodline manager) and a void
     * return.
     */
    private static final String BLOODLINES_V2_DRINK_HANDLER_DESCRIPTOR =
            "(Lde/teamlapen/vampirism/api/event/BloodDrinkEvent$PlayerDrinkBloodEvent;Lde/teamlapen/vampirism/entity/player/vampire/VampirePlayer;Lcom/thedrofdoctoring/bloodlines/capabilities/bloodlines/BloodlineManager;)V";

    private static final String BLOODLINES_V3_MIXIN = "com.valdalix.mca_vampirism_compat.mixin.BloodlinesBloodknightV3Mixin";
    private static final String BLOODLINES_V3_TARGET_RESOURCE =
            "com/thedrofdoctoring/bloodlines/capabilities/bloodlines/vamp/BloodlineBloodknight.class";
    private static final String BLOODLINES_V3_DRINK_HANDLER = "onEntityBloodDrink";
    /**
     * LivingEntity, VampirePlayer, an int and the drink event, returning void.
     */
    private static final String BLOODLINES_V3_DRINK_HANDLER_DESCRIPTOR =
            "(Lnet/minecraft/world/entity/LivingEntity;"
                    + "Lde/teamlapen/vampirism/entity/player/vampire/VampirePlayer;"
                    + "ILde/teamlapen/vampirism/api/event/BloodDrinkEvent$PlayerDrinkBloodEvent;)V";

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Supplies no refmap of its own, leaving the config's setting in effect.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Exact-name checks come first because both handler mixin names start with the Bloodlines
        // prefix and would otherwise be decided by the target-class test below.
        if (BLOODLINES_V2_MIXIN.equals(mixinClassName)) {
            return classHasMethod(
                    BLOODLINES_V2_TARGET_RESOURCE,
                    BLOODLINES_V2_DRINK_HANDLER,
                    BLOODLINES_V2_DRINK_HANDLER_DESCRIPTOR);
        }
        if (BLOODLINES_V3_MIXIN.equals(mixinClassName)) {
            return classHasMethod(
                    BLOODLINES_V3_TARGET_RESOURCE,
                    BLOODLINES_V3_DRINK_HANDLER,
                    BLOODLINES_V3_DRINK_HANDLER_DESCRIPTOR);
        }
        // The target here is the MCA villager class, so presence is judged by a fixed Werewolves
        // class instead.
        if (mixinClassName.startsWith(MCA_WEREWOLVES_MIXIN_PREFIX)) {
            /* These mixins reference Werewolves types, so they need Werewolves present. */
            return classResourceExists(WEREWOLF_TRANSFORMABLE_RESOURCE);
        }
        if (!isOptionalIntegrationMixin(mixinClassName)) {
            // Mixins without an optional prefix are applied unconditionally.
            return true;
        }
        return targetClassResourceExists(targetClassName);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(
            String targetClassName,
            ClassNode targetClass,
            String mixinClassName,
            IMixinInfo mixinInfo
    ) {
    }

    @Override
    public void postApply(
            String targetClassName,
            ClassNode targetClass,
            String mixinClassName,
            IMixinInfo mixinInfo
    ) {
    }

    private static boolean isOptionalIntegrationMixin(String mixinClassName) {
        return mixinClassName.startsWith(EASY_VILLAGERS_MIXIN_PREFIX)
                || mixinClassName.startsWith(MCA_EV_COMPAT_MIXIN_PREFIX)
                || mixinClassName.startsWith(BLOODLINES_MIXIN_PREFIX);
    }

    private static boolean targetClassResourceExists(String targetClassName) {
        // For example, a.b.C becomes a/b/C.class.
        return classResourceExists(targetClassName.replace('.', '/') + ".class");
    }

    private static boolean classResourceExists(String classResource) {
        ClassLoader loader = OptionalIntegrationMixinPlugin.class.getClassLoader();
        // A null loader or a missing resource counts as absent; getResource only locates the file
        // and does not define the class.
        return loader != null && loader.getResource(classResource) != null;
    }

    private static boolean classHasMethod(String classResource, String methodName, String descriptor) {
        ClassLoader loader = OptionalIntegrationMixinPlugin.class.getClassLoader();
        if (loader == null) {
            return false;
        }

        // try-with-resources closes the stream on every exit path, including the early returns.
        try (InputStream classBytes = loader.getResourceAsStream(classResource)) {
            if (classBytes == null) {
                return false;
            }

            ClassNode classNode = new ClassNode();
            /* Only method names and descriptors are needed; debug info and frames are skipped. */
            new ClassReader(classBytes).accept(classNode, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            // Linear scan; matching the descriptor as well keeps an overload with the same name
            // from passing.
            for (MethodNode method : classNode.methods) {
                if (methodName.equals(method.name) && descriptor.equals(method.desc)) {
                    return true;
                }
            }
            return false;
        } catch (IOException | RuntimeException ignored) {
            /* An unreadable class simply disables the optional mixin. */
            return false;
        }
    }
}
