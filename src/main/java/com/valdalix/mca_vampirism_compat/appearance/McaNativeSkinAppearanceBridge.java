/*
 * Reads, clears and restores a villager's skin dye through getSkinDye, setSkinDye and
 * clearSkinDye, looked up by reflection and cached per runtime class. capture stores the raw dye
 * in a snapshot, clearForVampireAppearance removes any dye, and restoreOriginalSkinDye later
 * writes the snapshot value back, clearing instead when that value equals NO_SKIN_DYE. Reflective
 * and linkage errors become an unsupported snapshot or a false result and are not thrown to the
 * caller.
 */
package com.valdalix.mca_vampirism_compat.appearance;

import net.conczin.mca.entity.VillagerEntityMCA;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Optional bridge to MCA's native skin-dye methods, resolved by reflection.
 *
 * <p>{@code 0xFF000000} stands for no skin dye and is restored by clearing. The original value is
 * stored unchanged so it can be restored later.
 */
public final class McaNativeSkinAppearanceBridge {
    public static final int NO_SKIN_DYE = 0xFF000000;

    private static final SkinMethods UNSUPPORTED = new SkinMethods(null, null, null);
    private static final Map<Class<?>, SkinMethods> METHODS = new ConcurrentHashMap<>();

    private McaNativeSkinAppearanceBridge() {}

    public record SkinSnapshot(boolean nativeSupported, int skinDye) {
        static SkinSnapshot unsupported() { return new SkinSnapshot(false, NO_SKIN_DYE); }
    }

    public static SkinSnapshot capture(VillagerEntityMCA villager) { return capture((Object) villager); }
    public static boolean clearForVampireAppearance(VillagerEntityMCA villager) { return clearForVampireAppearance((Object) villager); }
    public static boolean restoreOriginalSkinDye(VillagerEntityMCA villager, int skinDye) { return restoreOriginalSkinDye((Object) villager, skinDye); }

    static boolean supportsNativeSkinDye(Object villager) {
        return villager != null && methodsFor(villager).supported();
    }

    static SkinSnapshot capture(Object villager) {
        SkinMethods methods = methodsFor(villager);
        if (!methods.supported()) return SkinSnapshot.unsupported();
        Integer dye = invokeInt(methods.getSkinDye(), villager);
        // A getter that throws or returns a non-Integer yields the unsupported snapshot rather
        // than a misleading dye value.
        return dye == null ? SkinSnapshot.unsupported() : new SkinSnapshot(true, dye);
    }

    static boolean clearForVampireAppearance(Object villager) {
        SkinMethods methods = methodsFor(villager);
        if (!methods.supported()) return false;
        Integer current = invokeInt(methods.getSkinDye(), villager);
        if (current == null) return false;
        // current is unboxed for the comparison, so a villager already at NO_SKIN_DYE counts as
        // success without a call to clearSkinDye; otherwise the result is whether the clear call
        // completed.
        return current == NO_SKIN_DYE || invokeVoid(methods.clearSkinDye(), villager);
    }

    static boolean restoreOriginalSkinDye(Object villager, int originalSkinDye) {
        SkinMethods methods = methodsFor(villager);
        if (!methods.supported()) return false;
        // NO_SKIN_DYE is restored by clearing, matching how the vampire path removes dye; every
        // other value, negative ones included, goes to the setter unchanged.
        if (originalSkinDye == NO_SKIN_DYE) {
            return invokeVoid(methods.clearSkinDye(), villager);
        }
        try {
            methods.setSkinDye().invoke(villager, originalSkinDye);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return false;
        }
    }

    private static SkinMethods methodsFor(Object villager) {
        if (villager == null) return UNSUPPORTED;
        // Resolution runs once per runtime class, and a failed lookup is cached as UNSUPPORTED, so
        // it is not retried.
        return METHODS.computeIfAbsent(villager.getClass(), McaNativeSkinAppearanceBridge::resolveMethods);
    }

    private static SkinMethods resolveMethods(Class<?> type) {
        try {
            Method get = type.getMethod("getSkinDye");
            // int.class is the same Class object as Integer.TYPE, so this matches a setter that
            // takes a primitive int.
            Method set = type.getMethod("setSkinDye", int.class);
            Method clear = type.getMethod("clearSkinDye");
            return new SkinMethods(get, set, clear);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return UNSUPPORTED;
        }
    }

    private static Integer invokeInt(Method method, Object target) {
        try {
            Object value = method.invoke(target);
            return value instanceof Integer i ? i : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    private static boolean invokeVoid(Method method, Object target) {
        try {
            method.invoke(target);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return false;
        }
    }

    private record SkinMethods(Method getSkinDye, Method setSkinDye, Method clearSkinDye) {
        boolean supported() {
            // All three methods must be present, since both the vampire path and restore can call
            // clearSkinDye.
            return getSkinDye != null && setSkinDye != null && clearSkinDye != null;
        }
    }
}
