// Stand-in for the Mixin runtime's callback injectors: the mod's @Inject handlers, by target class and method, which stand-in targets call.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class MixinCallbacks {
    /** One handler: where in the target it is injected, and how to call it (target instance first when not static). */
    private record Handler(String at, MethodHandle call, boolean needsSelf) {}

    private static final Map<String, List<Handler>> HANDLERS = new ConcurrentHashMap<>();
    /** The methods a mixin adds to its target (those of the interfaces it implements), by target class and name. */
    private static final Map<String, MethodHandle> ADDED = new ConcurrentHashMap<>();

    private MixinCallbacks() {}

    /**
     * Records {@code mixin}'s @Inject handlers aimed at {@code target}. A static handler is called as it is; an
     * instance handler is woven, as the runtime does, into a class nested with the target, so that {@code this},
     * its casts and its @Shadow members are the target's own.
     */
    static void register(Class<?> mixin, Class<?> target) throws ReflectiveOperationException {
        MethodHandles.Lookup woven = null;
        for (Method m : mixin.getDeclaredMethods()) {
            Inject inject = m.getAnnotation(Inject.class);
            if (inject == null && Modifier.isPublic(m.getModifiers()) && !Modifier.isStatic(m.getModifiers())) {
                if (woven == null) woven = weave(mixin, target);
                ADDED.put(target.getName() + "#" + m.getName(), woven.findStatic(woven.lookupClass(), m.getName(),
                    MethodType.methodType(m.getReturnType(), m.getParameterTypes()).insertParameterTypes(0, target)));
            }
            if (inject == null) continue;
            boolean isStatic = Modifier.isStatic(m.getModifiers());
            MethodHandle call;
            if (isStatic) {
                m.setAccessible(true);
                call = MethodHandles.lookup().unreflect(m);
            } else {
                if (woven == null) woven = weave(mixin, target);
                call = woven.findStatic(woven.lookupClass(), m.getName(),
                    MethodType.methodType(m.getReturnType(), m.getParameterTypes()).insertParameterTypes(0, target));
            }
            for (String method : inject.method()) {
                String name = method.contains("(") ? method.substring(0, method.indexOf('(')) : method;
                if (inject.require() != 0 && Arrays.stream(target.getDeclaredMethods()).noneMatch(t -> t.getName().equals(name))) {
                    throw new IllegalStateException(mixin.getName() + ": no method " + name + " in " + target.getName());
                }
                for (At at : inject.at()) {
                    HANDLERS.computeIfAbsent(target.getName() + "#" + name, k -> new CopyOnWriteArrayList<>())
                        .add(new Handler(at.value(), call, !isStatic));
                }
            }
        }
    }

    /**
     * Runs the handlers injected at {@code at} ("HEAD", "RETURN", "TAIL") of {@code target}'s {@code method} for one
     * call: {@code self} is the target instance (null for a static method), {@code args} the call's arguments. Stops
     * at the first handler that cancels; the caller then returns early (with the value set on a CallbackInfoReturnable).
     */
    public static void inject(Class<?> target, String method, String at, Object self, CallbackInfo ci, Object... args) {
        for (Handler handler : HANDLERS.getOrDefault(target.getName() + "#" + method, List.of())) {
            if (!handler.at().equals(at)) continue;
            List<Object> call = new ArrayList<>();
            if (handler.needsSelf()) call.add(self);
            call.addAll(Arrays.asList(args));
            call.add(ci);
            try {
                handler.call().invokeWithArguments(call);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            }
            if (ci.isCancelled()) return;
        }
    }

    /** Runs the method the mixin added to {@code target} as {@code method}, on {@code self}, as the target's own. */
    public static Object call(Class<?> target, String method, Object self, Object... args) {
        List<Object> call = new ArrayList<>(List.of(self));
        call.addAll(Arrays.asList(args));
        try {
            return ADDED.get(target.getName() + "#" + method).invokeWithArguments(call);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    /** Copies the mixin's instance handlers and added methods into a hidden class nested with the target, as static methods taking the target first. */
    private static MethodHandles.Lookup weave(Class<?> mixin, Class<?> target) throws IllegalAccessException {
        ClassNode source = new ClassNode();
        try (InputStream in = mixin.getResourceAsStream("/" + Type.getInternalName(mixin) + ".class")) {
            new ClassReader(in).accept(source, 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String from = Type.getInternalName(mixin), to = Type.getInternalName(target);
        ClassNode out = new ClassNode();
        out.visit(Opcodes.V17, Opcodes.ACC_FINAL | Opcodes.ACC_SUPER, to + "$$" + mixin.getSimpleName(), null, "java/lang/Object", null);
        for (MethodNode m : source.methods) {
            boolean handler = m.visibleAnnotations != null
                && m.visibleAnnotations.stream().anyMatch(a -> a.desc.equals(Type.getDescriptor(Inject.class)));
            boolean added = (m.access & Opcodes.ACC_PUBLIC) != 0 && !m.name.equals("<init>");
            if (!(handler || added) || (m.access & Opcodes.ACC_STATIC) != 0) continue;
            m.access = Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC;
            m.desc = "(L" + to + ";" + m.desc.substring(1);
            m.signature = null;
            m.visibleAnnotations = null;
            m.visibleParameterAnnotations = null;
            m.invisibleParameterAnnotations = null;
            for (AbstractInsnNode insn : m.instructions) {
                if (insn instanceof FieldInsnNode f && f.owner.equals(from)) f.owner = to;
                else if (insn instanceof MethodInsnNode mi && mi.owner.equals(from)) mi.owner = to;
                else if (insn instanceof TypeInsnNode t && t.desc.equals(from)) t.desc = to;
                else if (insn instanceof FrameNode frame) {
                    if (frame.local != null) frame.local.replaceAll(v -> from.equals(v) ? to : v);
                    if (frame.stack != null) frame.stack.replaceAll(v -> from.equals(v) ? to : v);
                }
            }
            if (m.localVariables != null) {
                for (LocalVariableNode v : m.localVariables) if (v.desc.equals("L" + from + ";")) v.desc = "L" + to + ";";
            }
            out.methods.add(m);
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        out.accept(writer);
        return MethodHandles.privateLookupIn(target, MethodHandles.lookup())
            .defineHiddenClass(writer.toByteArray(), true, MethodHandles.Lookup.ClassOption.NESTMATE);
    }
}
