/*
 * Reads and writes a villager's right and left eye dyes through public methods looked up by
 * reflection on its runtime class, so the code keeps working when those methods are absent. Each
 * entry point fetches a cached EyeMethods record for the class, checks that both getters and both
 * setters exist, and then invokes them. Every reflective or linkage failure becomes an unsupported
 * snapshot or a false result. Callers capture a snapshot first, apply the red dye, and later pass
 * the snapshot's two values back to restore.
 */
package com.valdalix.mca_vampirism_compat.appearance;

import net.conczin.mca.entity.VillagerEntityMCA;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Optional bridge to MCA's native eye-dye methods, resolved by reflection.
 *
 * <p>Captured eye channels are preserved as-is and restored as-is. Vampire eyes use the red dye
 * {@code 0xFFFF0000}; a dye of {@code -1} is restored by clearing the channel.
 */
public final class McaNativeEyeAppearanceBridge {
    public static final int VAMPIRE_EYE_DYE = 0xFFFF0000;

    private static final EyeMethods UNSUPPORTED = new EyeMethods(null, null, null, null, null, null);
    /**
     * One entry per runtime class, including failed lookups stored as UNSUPPORTED, so getMethod
     * runs only once per class; the concurrent map lets several threads share the cache.
     */
    private static final Map<Class<?>, EyeMethods> METHODS = new ConcurrentHashMap<>();

    private McaNativeEyeAppearanceBridge() {}

    /**
     * When nativeSupported is false the dyes were not read, and both dye fields hold -1.
     */
    public record EyeSnapshot(boolean nativeSupported, int eyeDye, int eyeLeftDye) {
        static EyeSnapshot unsupported() {
            return new EyeSnapshot(false, -1, -1);
        }
    }

    public static boolean supportsNativeEyeDyes(VillagerEntityMCA villager) {
        return supportsNativeEyeDyes((Object) villager);
    }

    public static EyeSnapshot capture(VillagerEntityMCA villager) {
        return capture((Object) villager);
    }

    public static boolean applyVampireEyes(VillagerEntityMCA villager) {
        return applyVampireEyes((Object) villager);
    }

    public static boolean restoreOriginalEyes(VillagerEntityMCA villager, int eyeDye, int eyeLeftDye) {
        return restoreOriginalEyes((Object) villager, eyeDye, eyeLeftDye);
    }

    static boolean supportsNativeEyeDyes(Object villager) {
        return villager != null && methodsFor(villager).supported();
    }

    static EyeSnapshot capture(Object villager) {
        EyeMethods methods = methodsFor(villager);
        if (!methods.supported()) return EyeSnapshot.unsupported();
        Integer right = invokeInt(methods.getEyeDye(), villager);
        Integer left = invokeInt(methods.getEyeLeftDye(), villager);
        // A getter that throws or returns a non-Integer voids the whole snapshot, so a half-read
        // pair is never reported as supported.
        if (right == null || left == null) return EyeSnapshot.unsupported();
        return new EyeSnapshot(true, right, left);
    }

    static boolean applyVampireEyes(Object villager) {
        EyeMethods m = methodsFor(villager);
        // The && chain stops at the first failure: if the right channel cannot be written, the
        // left one is not attempted and false is returned.
        return m.supported()
                && setOrClear(m.setEyeDye(), m.clearEyeDye(), villager, VAMPIRE_EYE_DYE)
                && setOrClear(m.setEyeLeftDye(), m.clearEyeLeftDye(), villager, VAMPIRE_EYE_DYE);
    }

    static boolean restoreOriginalEyes(Object villager, int eyeDye, int eyeLeftDye) {
        EyeMethods m = methodsFor(villager);
        return m.supported()
                && setOrClear(m.setEyeDye(), m.clearEyeDye(), villager, eyeDye)
                && setOrClear(m.setEyeLeftDye(), m.clearEyeLeftDye(), villager, eyeLeftDye);
    }

    private static EyeMethods methodsFor(Object villager) {
        if (villager == null) return UNSUPPORTED;
        return METHODS.computeIfAbsent(villager.getClass(), McaNativeEyeAppearanceBridge::resolveMethods);
    }

    private static EyeMethods resolveMethods(Class<?> type) {
        try {
            return new EyeMethods(type.getMethod("getEyeDye"), type.getMethod("setEyeDye", Integer.TYPE),
                    type.getMethod("clearEyeDye"), type.getMethod("getEyeLeftDye"),
                    type.getMethod("setEyeLeftDye", Integer.TYPE), type.getMethod("clearEyeLeftDye"));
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

    private static boolean setOrClear(Method setter, Method clearer, Object target, int dye) {
        try {
            // -1 is the no-dye value, so it is restored through the clear method rather than
            // stored as a dye; for example, a snapshot of (-1, 5) clears the right channel and
            // sets the left one to 5.
            if (dye == -1 && clearer != null) clearer.invoke(target);
            else setter.invoke(target, dye);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return false;
        }
    }

    private record EyeMethods(Method getEyeDye, Method setEyeDye, Method clearEyeDye, Method getEyeLeftDye,
                              Method setEyeLeftDye, Method clearEyeLeftDye) {
        boolean supported() {
            // The clear methods are not checked here because resolveMethods fills all six methods
            // together or returns UNSUPPORTED.
            return getEyeDye != null && setEyeDye != null && getEyeLeftDye != null && setEyeLeftDye != null;
        }
    }
}
