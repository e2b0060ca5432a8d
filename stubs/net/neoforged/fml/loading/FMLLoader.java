// Stand-in for the FML mod loader: finds the mod through its mods.toml, applies its mixin config (weaving static accessor setters), constructs
// the @Mod class with its mod bus, registers every @EventBusSubscriber class and fires the registry events, then (on the client) the client setup.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import java.lang.invoke.MethodHandles;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;

public final class FMLLoader {
    /** The other mods present beside this one, each a stand-in; their classes fill the registries as they load. */
    private static final String[][] OTHER_MODS = {
        {"vista", "net.mehvahdjukaar.vista.common.tv.TVBlock"},
        {"playermob", "games.brennan.playermob.entity.PlayerMobEntity"},
        {"pigmanvillagers", "games.brennan.pigmanvillagers.api.PigmanVillagersApi"},
        {"dungeonbackup", "games.brennan.dungeonbackup.api.Located"},
        {"enderchestpersistence", "games.brennan.enderchestpersistence.EnderChestStore"},
        {"exposure", "io.github.mortuusars.exposure.Exposure$Items", "io.github.mortuusars.exposure.Exposure$DataComponents"},
        {"jade", "snownee.jade.Jade"},
        {"distanthorizons", "com.seibel.distanthorizons.api.DhApi"},
        {"piglinproliferation", "piglinproliferation.PiglinProliferation"},
        {"windy", "xyz.bonfiremc.windy.Windy"},
    };
    private static IEventBus modBus;

    private FMLLoader() {}

    /** Loads the mod once per process, as the game does at start; later calls return the same mod bus. */
    public static synchronized IEventBus load(Dist dist) {
        if (modBus != null) return modBus;
        Bootstrap.bootStrap();
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        try {
            for (String[] mod : OTHER_MODS) {
                for (int i = 1; i < mod.length; i++) Class.forName(mod[i], true, FMLLoader.class.getClassLoader());
                ModList.get().add(new ModContainer(mod[0], BusBuilder.builder().markerType(IModBusEvent.class).build()));
            }
            URL toml = FMLLoader.class.getResource("/META-INF/neoforge.mods.toml");
            String modId = readModId(toml);
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            ModContainer container = new ModContainer(modId, modBus);
            ModList.get().add(container);
            applyMixins(modId);
            List<Class<?>> classes = classes(root);
            ModList.get().setScannedClasses(classes);
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    // Only an (IEventBus, ModContainer) constructor is found here; FML also
                    // accepts a mod constructor taking IEventBus, ModContainer or Dist in any
                    // order, or none.
                    c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                }
            }
            for (Class<?> c : classes) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                // The annotation's modid is never compared, so every annotated class under the
                // root is registered; FML registers a subscriber only for the mod its modid names.
                if (sub != null && Arrays.asList(sub.value()).contains(dist)) subscribe(c);
            }
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Mod failed to load", e);
        }
        BuiltInRegistries.ALL.forEach(registry -> modBus.post(new RegisterEvent(registry)));
        modBus.post(new RegisterEvent(NeoForgeRegistries.ATTACHMENT_TYPES));
        modBus.post(new RegisterPayloadHandlersEvent());
        // FMLCommonSetupEvent, which FML fires on both sides before the side's own setup, is never
        // posted here, nor is the dedicated server's setup event.
        if (dist == Dist.CLIENT) {
            modBus.post(new net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent());
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new FMLClientSetupEvent()).runWork();
        }
        return modBus;
    }

    private static String readModId(URL toml) {
        try (InputStream in = toml.openStream()) {
            // Takes the first modId = "..." by pattern without parsing the TOML, so a file listing
            // several mods loads only the first, where FML loads each.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) throw new IllegalStateException("No modId in neoforge.mods.toml");
            return m.group(1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Class<?>> classes(Path root) throws ClassNotFoundException {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), ".");
                out.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, FMLLoader.class.getClassLoader()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    /** Each static @SubscribeEvent method goes to the mod bus for an IModBusEvent, else to the game bus. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void subscribe(Class<?> c) {
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            // Instance methods are skipped and the first parameter is cast unchecked; NeoForge's
            // bus refuses a non-static listener on a class, and a method without exactly one Event
            // parameter.
            if (s == null || !Modifier.isStatic(m.getModifiers())) continue;
            Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            m.setAccessible(true);
            bus.addListener(s.priority(), s.receiveCanceled(), (Class) type, event -> {
                try {
                    m.invoke(null, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                }
            });
        }
    }

    /**
     * The Mixin runtime's part: reads the mod's mixin config and checks that each accessor or invoker
     * interface is implemented by its stand-in target, as the runtime would make it, and records each mixin's
     * {@code @Inject} handlers for the stand-in targets to call ({@link MixinCallbacks}).
     */
    private static void applyMixins(String modId) throws ReflectiveOperationException {
        // The config is found by the name <modid>.mixins.json; NeoForge takes the mixin configs a
        // mod lists in its mods.toml.
        InputStream in = FMLLoader.class.getResourceAsStream("/" + modId + ".mixins.json");
        if (in == null) return;
        JsonObject config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        String pkg = config.get("package").getAsString();
        // Client mixins apply on either side and a server section is ignored; Mixin applies client
        // and server entries only on their own side.
        for (String section : new String[] {"mixins", "client"}) {
            if (!config.has(section)) continue;
            for (JsonElement name : config.getAsJsonArray(section)) {
                weaveStaticAccessors(pkg + "." + name.getAsString());
                Class<?> mixin = Class.forName(pkg + "." + name.getAsString(), false, FMLLoader.class.getClassLoader());
                for (Class<?> target : mixinTargets(mixin)) {
                    if (mixin.isInterface() && !mixin.isAssignableFrom(target)) {
                        throw new IllegalStateException(target.getName() + " does not implement accessor " + mixin.getName());
                    }
                    if (!mixin.isInterface()) MixinCallbacks.register(mixin, target);
                }
            }
        }
    }

    /**
     * A static {@code @Accessor} setter on an accessor interface gets the body the runtime gives it: it sets the
     * target's static field. The rewritten interface is defined before anything loads it.
     */
    private static void weaveStaticAccessors(String name) throws ReflectiveOperationException {
        ClassNode node = new ClassNode();
        try (InputStream in = FMLLoader.class.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if ((node.access & Opcodes.ACC_INTERFACE) == 0 || node.invisibleAnnotations == null) return;
        String target = node.invisibleAnnotations.stream().filter(a -> a.desc.equals(Type.getDescriptor(Mixin.class)))
            .flatMap(a -> ((List<?>) a.values.get(a.values.indexOf("value") + 1)).stream())
            .map(v -> ((Type) v).getInternalName()).findFirst().orElseThrow();
        boolean woven = false;
        for (MethodNode m : node.methods) {
            if ((m.access & Opcodes.ACC_STATIC) == 0 || m.visibleAnnotations == null && m.invisibleAnnotations == null) continue;
            List<AnnotationNode> annotations = new ArrayList<>();
            if (m.visibleAnnotations != null) annotations.addAll(m.visibleAnnotations);
            if (m.invisibleAnnotations != null) annotations.addAll(m.invisibleAnnotations);
            AnnotationNode accessor = annotations.stream().filter(a -> a.desc.equals(Type.getDescriptor(Accessor.class))).findFirst().orElse(null);
            Type[] args = Type.getArgumentTypes(m.desc);
            // Only one-argument static accessors (setters) get a body; a static getter keeps its
            // own, where Mixin would make it return the field.
            if (accessor == null || args.length != 1) continue;
            m.instructions = new InsnList();
            m.instructions.add(new VarInsnNode(args[0].getOpcode(Opcodes.ILOAD), 0));
            // The field name is the annotation's first value, so the accessor must name its field;
            // Mixin can also infer it from the method name.
            m.instructions.add(new FieldInsnNode(Opcodes.PUTSTATIC, target, (String) accessor.values.get(1), args[0].getDescriptor()));
            m.instructions.add(new InsnNode(Opcodes.RETURN));
            m.tryCatchBlocks.clear();
            m.localVariables = null;
            woven = true;
        }
        if (!woven) return;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        // Defined through a neighbour in the same package, so later lookups of the name find this one.
        MethodHandles.privateLookupIn(neighbour(name), MethodHandles.lookup()).defineClass(writer.toByteArray());
    }

    /** Another class in the same package as {@code name}. */
    private static Class<?> neighbour(String name) throws ClassNotFoundException {
        String pkg = name.substring(0, name.lastIndexOf('.'));
        try (Stream<Path> files = Files.list(Paths.get(FMLLoader.class.getResource("/" + name.replace('.', '/') + ".class").toURI()).getParent())) {
            String other = files.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".class") && !f.contains("$"))
                .map(f -> pkg + "." + f.substring(0, f.length() - ".class".length())).filter(n -> !n.equals(name)).findFirst().orElseThrow();
            return Class.forName(other, false, FMLLoader.class.getClassLoader());
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The classes named by a mixin's {@code @Mixin} annotation, which is kept in the class file only. */
    private static List<Class<?>> mixinTargets(Class<?> mixin) throws ClassNotFoundException {
        ClassNode node = new ClassNode();
        try (InputStream in = mixin.getResourceAsStream("/" + mixin.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<Class<?>> out = new ArrayList<>();
        for (AnnotationNode a : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!a.desc.equals(Type.getDescriptor(Mixin.class)) || a.values == null) continue;
            for (int i = 0; i < a.values.size(); i += 2) {
                if (!a.values.get(i).equals("value") && !a.values.get(i).equals("targets")) continue;
                for (Object v : (List<?>) a.values.get(i + 1)) {
                    String target = v instanceof Type t ? t.getClassName() : (String) v;
                    out.add(Class.forName(target, false, FMLLoader.class.getClassLoader()));
                }
            }
        }
        if (out.isEmpty()) throw new IllegalStateException(mixin + " is not a mixin");
        return out;
    }
}
