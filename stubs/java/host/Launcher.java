// Stand-in for the Minecraft client, integrated server and Fabric Loader: the launcher that plays the host's part. See README "Stand-ins".
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.maxhenkel.voicechat.VoicechatHost;
import de.maxhenkel.voicechat.api.VoicechatPlugin;

import host.audio.AudioDevices;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1844;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2477;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_268;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3730;
import net.minecraft.class_3965;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_5455;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7471;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Loads the mod from fabric.mod.json as Fabric would, runs the integrated server and the local client on one game
 * thread, and reads console lines (see README). Tests drive the same object through {@link #run} and {@link #tick}.
 */
public final class Launcher {
    private static Launcher instance;
    private final Path runDir;
    private final String playerName;
    private final boolean dedicated;
    private final int guiScale;
    private final class_310 client;
    private MinecraftServer server;
    private double mouseX;
    private double mouseY;
    private long ticks;

    private Launcher() {
        runDir = Path.of(System.getProperty("lorredor.runDir", "run")).toAbsolutePath().normalize();
        playerName = System.getProperty("lorredor.player", "alice");
        dedicated = Boolean.getBoolean("lorredor.dedicated");
        guiScale = Integer.getInteger("lorredor.guiScale", 2);
        String[] window = System.getProperty("lorredor.window", "854x480").split("x");
        client = new class_310(runDir, Integer.parseInt(window[0]), Integer.parseInt(window[1]));
    }

    /** Boots the host once per JVM: the mod's entrypoints, the server, the voice server, and the local player's join. */
    public static synchronized Launcher boot() throws Exception {
        if (instance != null) return instance;
        System.setProperty("java.awt.headless", "true");
        System.setProperty("lorredor.runDir", System.getProperty("lorredor.runDir", "run"));
        Launcher launcher = new Launcher();
        Files.createDirectories(launcher.runDir);
        FabricLoader.getInstance().setGameDir(launcher.runDir);
        AudioDevices.install();
        String catalogDir = System.getProperty("lorredor.catalogDir");
        if (catalogDir != null) {
            String url = CatalogServer.start(Path.of(catalogDir).toAbsolutePath(), launcher.runDir);
            if (System.getProperty("lorredor.catalogUrl") == null) System.setProperty("lorredor.catalogUrl", url);
            System.out.println("[host] language-pack catalogue at " + System.getProperty("lorredor.catalogUrl"));
        }
        launcher.client.setThread(Thread.currentThread());
        JsonObject mod;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8))) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        class_2477.load(System.getProperty("lorredor.language", "en_us"), List.of("minecraft", mod.get("id").getAsString()));
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        List<VoicechatPlugin> plugins = new ArrayList<>();
        for (Object plugin : entrypoints(entrypoints, "voicechat")) plugins.add((VoicechatPlugin) plugin);
        VoicechatHost.loadPlugins(plugins);
        for (Object main : entrypoints(entrypoints, "main")) ((ModInitializer) main).onInitialize();
        for (Object client : entrypoints(entrypoints, "client")) ((ClientModInitializer) client).onInitializeClient();
        launcher.client.field_1690.load();
        VoicechatHost.initializeClient(FabricLoader.getInstance().getConfigDir());
        instance = launcher;
        launcher.startServer();
        launcher.join(launcher.playerName);
        return launcher;
    }

    /**
     * Each entry must be a plain class-name string, which is then built through a no-argument
     * constructor. Fabric Loader also accepts object entries with an adapter and a value, and
     * member references written with "::". This stub handles neither: getAsString fails on an
     * object entry, and Class.forName fails on a "::" reference.
     */
    private static List<Object> entrypoints(JsonObject entrypoints, String name) throws Exception {
        List<Object> result = new ArrayList<>();
        if (entrypoints.has(name)) {
            for (JsonElement className : entrypoints.getAsJsonArray(name)) {
                result.add(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return result;
    }

    public MinecraftServer server() { return server; }
    public class_310 client() { return client; }
    public class_3222 player(String name) { return server.method_3760().method_14566(name); }
    public class_3222 player() { return player(playerName); }
    public Path runDir() { return runDir; }

    /** Starts the server on the save folder: its saved state, commands, SERVER_STARTED and the voice server. */
    public void startServer() throws Exception {
        Path saveDir = runDir.resolve("world");
        Files.createDirectories(saveDir);
        server = new MinecraftServer(saveDir, dedicated ? null : playerName);
        // The server and the client share the calling thread here. The real integrated server runs
        // on its own server thread, apart from the client's render thread.
        server.setThread(Thread.currentThread());
        WorldSave.load(server, saveDir.resolve("host-world.txt"));
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), new net.minecraft.class_7157() {},
                dedicated ? class_2170.class_5364.field_25420 : class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        VoicechatHost.startServer();
        System.out.println("[host] server started (" + (dedicated ? "dedicated" : "single-player") + ") in " + runDir);
    }

    /** Stops the server after every player leaves: SERVER_STOPPING, the save, SERVER_STOPPED. */
    public void stopServer() throws Exception {
        // Every player is disconnected before SERVER_STOPPING fires. With Fabric API on a real
        // server, SERVER_STOPPING fires at the start of shutdown while players are still online,
        // so handlers here see no players, unlike there.
        for (class_3222 player : List.copyOf(server.method_3760().method_14571())) leave(player.method_7334().getName());
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        server.runTasks();
        WorldSave.save(server, runDir.resolve("world").resolve("host-world.txt"));
        VoicechatHost.stopServer();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        System.out.println("[host] server stopped");
    }

    /** Stops and starts the server again on the same save, then the local player joins again. */
    public void restart() throws Exception {
        stopServer();
        startServer();
        join(playerName);
    }

    public void join(String name) {
        if (player(name) != null) throw new IllegalArgumentException(name + " is already online");
        class_3218 world = server.world(class_1937.OVERWORLD);
        class_3222 player = new class_3222(server, world,
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        // The real game places a new player at the world's spawn point and restores a returning
        // player's saved position. Here every join, a returning player's included, starts at x
        // 0.5, z 0.5.
        player.setPosition(0.5, world.method_31607() + 4, 0.5);
        boolean local = name.equalsIgnoreCase(playerName);
        server.method_3760().add(player);
        if (local) ClientPlayNetworking.connect(player);
        System.out.println("[host] " + name + " joined the game" + (local ? " (local client, with the mod)" : ""));
        VoicechatHost.playerConnected(player.method_5667(), player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new net.fabricmc.fabric.api.networking.v1.PacketSender() {}, server);
        if (local) {
            class_638 view = new class_638(player.method_51469());
            client.connect(new class_746(view, player), view);
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), new net.fabricmc.fabric.api.networking.v1.PacketSender() {}, client);
        }
    }

    public void leave(String name) {
        class_3222 player = require(name);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        server.method_3760().remove(player);
        VoicechatHost.playerDisconnected(player.method_5667());
        if (player == ClientPlayNetworking.connectedPlayer()) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
            ClientPlayNetworking.disconnect();
            client.method_1507(null);
            client.disconnect();
        }
        System.out.println("[host] " + player.method_7334().getName() + " left the game");
    }

    /** One game tick: the server's tasks, payloads, worlds and END_SERVER_TICK, then the client's. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            ServerPlayNetworking.deliver(server);
            server.runTasks();
            for (class_3218 world : server.method_3738()) world.tick();
            for (class_3222 player : server.method_3760().method_14571()) player.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            ClientPlayNetworking.deliver(client);
            client.runTasks();
            class_3222 local = ClientPlayNetworking.connectedPlayer();
            if (local != null && client.field_1687 != null && client.field_1687.server() != local.method_51469()) {
                class_638 view = new class_638(local.method_51469());
                client.connect(new class_746(view, local), view);
            }
            if (client.field_1724 != null) client.field_1724.sync();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            ticks++;
        }
    }

    /** Draws what the window shows: the world backdrop, the HUD, then the open screen. */
    public BufferedImage frame() {
        int width = client.method_22683().method_4486(), height = client.method_22683().method_4502();
        BufferedImage image = new BufferedImage(width * guiScale, height * guiScale, BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(image, guiScale);
        // Only a fixed sky gradient over the top two thirds and a flat green band below stand in
        // for the rendered world. No blocks or entities are drawn, unlike the real client.
        context.method_25296(0, 0, width, height * 2 / 3, 0xFF78A7FF, 0xFFB9D3FF);
        context.method_25294(0, height * 2 / 3, width, height, 0xFF5C8A3A);
        if (client.field_1724 != null) HudRenderCallback.EVENT.invoker().onHudRender(context, new net.minecraft.class_9779() {});
        if (client.field_1755 != null) client.field_1755.method_25394(context, (int) mouseX, (int) mouseY, 0.0F);
        return image;
    }

    /** Runs one console line on the game thread (see README for the commands). */
    public void run(String line) throws Exception {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.startsWith("/")) {
            command(player(), line.substring(1));
            return;
        }
        String[] words = line.split(" +");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (words[0]) {
            case "say" -> chat(player(), rest);
            case "as" -> {
                class_3222 player = require(words[1]);
                String action = rest.substring(rest.indexOf(' ') + 1);
                if (action.startsWith("/")) command(player, action.substring(1));
                else if (action.startsWith("say ")) chat(player, action.substring(4));
                else throw new IllegalArgumentException("as NAME /command or as NAME say text");
            }
            case "join" -> join(words[1]);
            case "leave" -> leave(words[1]);
            case "op" -> server.setOperator(require(words[1]).method_7334().getName(), 4);
            case "deop" -> server.setOperator(require(words[1]).method_7334().getName(), 0);
            case "gamemode" -> require(words[1]).gameMode = words[2];
            case "tp" -> {
                class_3222 player = require(words[1]);
                class_3218 world = words.length > 5 ? world(words[5]) : player.method_51469();
                player.teleport(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                if (words.length > 6) player.setYaw(Float.parseFloat(words[6]));
            }
            case "give" -> {
                class_1799 stack = stack(words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1);
                require(words[1]).method_31548().method_7398(stack);
                System.out.println("[host] gave " + stack + " to " + words[1]);
            }
            case "setblock" -> {
                class_2680 state = state(words[4]);
                world().method_8652(pos(words, 1), state, 3);
            }
            case "put" -> {
                class_2586 blockEntity = world().method_8321(pos(words, 1));
                if (!(blockEntity instanceof net.minecraft.class_2595 container)) throw new IllegalArgumentException("no container there");
                container.insert(stack(words[4], words.length > 5 ? Integer.parseInt(words[5]) : 1));
            }
            case "summon" -> {
                class_1299<?> type = class_7923.field_41177.method_10223(id(words[1]));
                if (type == null) throw new IllegalArgumentException("unknown entity " + words[1]);
                type.method_47821(world(), pos(words, 2), class_3730.field_16461);
            }
            case "drop" -> world().method_8649(new class_1542(world(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), stack(words[1], words.length > 5 ? Integer.parseInt(words[5]) : 1)));
            case "use" -> use(require(words[1]), pos(words, 2));
            case "useitem" -> useItem(require(words[1]));
            case "break" -> breakBlock(require(words[1]), pos(words, 2));
            case "hold" -> require(words[1]).method_31548().field_7545 = Integer.parseInt(words[2]);
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "inv" -> inventory(require(words[1]));
            case "blocks" -> blocks(pos(words, 1), pos(words, 4));
            case "entities" -> {
                for (class_3218 world : server.method_3738()) {
                    for (class_1297 entity : world.entities()) System.out.println("[entities] " + world + " " + entity);
                }
            }
            case "teams" -> {
                for (class_268 team : server.method_3845().method_1159()) System.out.println("[teams] " + team.method_1197() + " " + team.method_1204());
                System.out.println("[teams] " + VoicechatHost.describe(uuid -> {
                    class_3222 player = server.method_3760().method_14602(uuid);
                    return player == null ? uuid.toString() : player.method_7334().getName();
                }).replace("\n", "\n[teams] "));
            }
            case "voice" -> {
                switch (words[1]) {
                    case "mute" -> VoicechatHost.setMuted(true);
                    case "unmute" -> VoicechatHost.setMuted(false);
                    case "disable" -> VoicechatHost.setDisabled(true);
                    case "enable" -> VoicechatHost.setDisabled(false);
                    default -> throw new IllegalArgumentException("voice mute|unmute|disable|enable");
                }
            }
            case "send" -> ClientPlayNetworking.send(payload(rest));
            case "key" -> key(words[1]);
            case "esc" -> {
                if (client.field_1755 != null) client.field_1755.method_25404(256, 0, 0);
                else client.method_1507(new class_433(true));
            }
            case "click" -> click(Double.parseDouble(words[1]), Double.parseDouble(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 0);
            case "drag" -> drag(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "scroll" -> {
                mouseX = Double.parseDouble(words[1]);
                mouseY = Double.parseDouble(words[2]);
                screen().method_25401(mouseX, mouseY, 0, Double.parseDouble(words[3]));
            }
            case "type" -> {
                for (char character : rest.toCharArray()) screen().charTyped(character, 0);
            }
            case "shot" -> {
                Path file = Path.of(rest);
                ImageIO.write(frame(), "png", file.toFile());
                System.out.println("[host] saved " + file.toAbsolutePath());
            }
            case "screen" -> {
                class_437 screen = client.field_1755;
                System.out.println("[screen] " + (screen == null ? "none" : screen.getClass().getName() + " \"" + screen.title().getString() + "\""));
                if (screen != null) for (class_339 widget : screen.children()) System.out.println("[screen]   " + widget.describe());
            }
            default -> throw new IllegalArgumentException("unknown console command: " + words[0]);
        }
    }

    /** "CLASS arg ...": a record payload built from its class name and arguments ("quoted" when spaced). */
    private static net.minecraft.class_8710 payload(String text) throws Exception {
        List<String> words = new ArrayList<>();
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(text);
        while (matcher.find()) words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        Class<?> type = Class.forName(words.getFirst());
        var components = type.getRecordComponents();
        Object[] values = new Object[components.length];
        Class<?>[] types = new Class<?>[components.length];
        for (int i = 0; i < components.length; i++) {
            types[i] = components[i].getType();
            String value = words.get(i + 1);
            values[i] = types[i] == int.class ? Integer.parseInt(value) : types[i] == boolean.class ? Boolean.parseBoolean(value) : value;
        }
        return (net.minecraft.class_8710) type.getDeclaredConstructor(types).newInstance(values);
    }

    private void command(class_3222 player, String command) {
        try {
            server.method_3734().method_9235().execute(command,
                    new class_2168(server, player, server.permissionLevel(player.method_7334().getName())));
        } catch (CommandSyntaxException exception) {
            player.method_7353(class_2561.method_43470("§c" + exception.getMessage()), false);
        }
    }

    private void chat(class_3222 sender, String text) {
        class_7471 message = new class_7471(class_2561.method_43470(text));
        if (!ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, sender,
                new class_2556.class_7602(sender.method_7334().getName()))) return;
        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_7353(class_2561.method_43470("<" + sender.method_7334().getName() + "> " + text), false);
        }
    }

    /** Uses the held item on the top face of a block, as a right click does: the callback, then placement. */
    private void use(class_3222 player, class_2338 pos) {
        class_3965 hit = new class_3965(pos, class_2350.field_11036);
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808, hit);
        if (result != class_1269.field_5811) {
            System.out.println("[host] use " + pos + ": " + (result == class_1269.field_5814 ? "refused" : "done") + " by a callback");
            return;
        }
        // Once the callbacks pass, only placing a block item is tried. A real right click would
        // first let the clicked block react, such as a chest opening, and then fall back to the
        // held item's own use; neither happens here.
        class_1799 stack = player.method_6047();
        if (!(stack.method_7909() instanceof class_1747 blockItem)) {
            System.out.println("[host] use " + pos + ": nothing to place");
            return;
        }
        class_1750 context = new class_1750(player, class_1268.field_5808, stack, hit);
        class_2680 state = context.method_7716() ? blockItem.method_7711().method_9605(context) : null;
        if (state == null || !player.method_51469().method_8652(context.method_8037(), state, 11)) {
            System.out.println("[host] use " + pos + ": cannot place there");
            return;
        }
        if (!player.method_7337()) stack.method_7934(1);
        System.out.println("[host] " + player.method_7334().getName() + " placed " + state + " at " + context.method_8037());
    }

    private void useItem(class_3222 player) {
        class_1799 stack = player.method_6047();
        var result = UseItemCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808);
        String outcome = switch (result.result()) {
            case field_5812 -> "success";
            case field_5814 -> "fail";
            default -> "pass";
        };
        System.out.println("[host] " + player.method_7334().getName() + " used " + stack + ": " + outcome);
    }

    private void breakBlock(class_3222 player, class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        class_2586 blockEntity = world.method_8321(pos);
        if (state.method_26215()) return;
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, blockEntity)) {
            System.out.println("[host] break " + pos + ": refused");
            return;
        }
        // The block is simply set to air. Unlike a real break, no items drop whatever the game
        // mode, and no tool or mining time is checked.
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, blockEntity);
        System.out.println("[host] " + player.method_7334().getName() + " broke " + state + " at " + pos);
    }

    private void inventory(class_3222 player) {
        System.out.println("[inv " + player.method_7334().getName() + "] " + player.method_31548() + " | held slot " + player.method_31548().field_7545);
        System.out.println("[inv " + player.method_7334().getName() + "] ender chest: " + player.method_7274());
        System.out.println("[inv " + player.method_7334().getName() + "] " + String.format(Locale.ROOT, "%s %.1f %.1f %.1f, health %.0f, %s, effects %s",
                player.method_51469(), player.method_23317(), player.method_23318(), player.method_23321(), player.method_6032(),
                player.gameMode, player.effects().values()));
    }

    private void blocks(class_2338 from, class_2338 to) {
        class_3218 world = world();
        int count = 0;
        for (int y = Math.min(from.method_10264(), to.method_10264()); y <= Math.max(from.method_10264(), to.method_10264()); y++) {
            for (int z = Math.min(from.method_10260(), to.method_10260()); z <= Math.max(from.method_10260(), to.method_10260()); z++) {
                for (int x = Math.min(from.method_10263(), to.method_10263()); x <= Math.max(from.method_10263(), to.method_10263()); x++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = world.method_8320(pos);
                    if (state.method_26215() || state.equals(world.terrain(y))) continue;
                    class_2586 blockEntity = world.method_8321(pos);
                    System.out.println("[blocks] " + pos + " " + (blockEntity != null ? blockEntity : state));
                    count++;
                }
            }
        }
        System.out.println("[blocks] " + count + " block(s) other than air and flat terrain");
    }

    private void key(String name) {
        class_304 binding = class_304.byTranslationKey(name);
        int code = binding != null ? binding.code() : Integer.parseInt(name);
        if (client.field_1755 != null) client.field_1755.method_25404(code, 0, 0);
        else if (!class_304.pressCode(code)) System.out.println("[host] no key binding on " + code);
    }

    private void click(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        class_437 screen = screen();
        screen.method_25402(x, y, button);
        if (client.field_1755 == screen) screen.method_25406(x, y, button);
    }

    private void drag(double x1, double y1, double x2, double y2) {
        class_437 screen = screen();
        screen.method_25402(x1, y1, 0);
        int steps = 8;
        for (int step = 1; step <= steps; step++) {
            double x = x1 + (x2 - x1) * step / steps, y = y1 + (y2 - y1) * step / steps;
            screen.method_25403(x, y, 0, (x2 - x1) / steps, (y2 - y1) / steps);
        }
        screen.method_25406(x2, y2, 0);
        mouseX = x2;
        mouseY = y2;
    }

    private class_437 screen() {
        if (client.field_1755 == null) throw new IllegalStateException("no screen is open");
        return client.field_1755;
    }

    private class_3222 require(String name) {
        class_3222 player = player(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }

    private class_3218 world() {
        class_3222 local = player();
        return local != null ? local.method_51469() : server.world(class_1937.OVERWORLD);
    }

    private class_3218 world(String dimension) {
        for (class_3218 world : server.method_3738()) {
            if (world.method_27983().method_29177().equals(id(dimension))) return world;
        }
        throw new IllegalArgumentException("unknown dimension " + dimension);
    }

    private static class_2960 id(String text) {
        class_2960 id = class_2960.method_12829(text);
        if (id == null) throw new IllegalArgumentException("bad id " + text);
        return id;
    }

    private static class_2338 pos(String[] words, int start) {
        return new class_2338((int) Math.floor(Double.parseDouble(words[start])), (int) Math.floor(Double.parseDouble(words[start + 1])),
                (int) Math.floor(Double.parseDouble(words[start + 2])));
    }

    /** "minecraft:diamond", "minecraft:potion#long_swiftness" for a potion, "ITEM[custom_data={key:true,key:text}]". */
    static class_1799 stack(String text, int count) {
        int data = text.indexOf("[custom_data={");
        if (data >= 0) {
            class_1799 stack = stack(text.substring(0, data), count);
            net.minecraft.class_2487 nbt = new net.minecraft.class_2487();
            for (String pair : text.substring(data + 14, text.lastIndexOf('}')).split(",")) {
                String[] keyValue = pair.split(":", 2);
                if (keyValue[1].equals("true") || keyValue[1].equals("false")) nbt.method_10556(keyValue[0], Boolean.parseBoolean(keyValue[1]));
                else nbt.method_10582(keyValue[0], keyValue[1]);
            }
            stack.method_57379(class_9334.field_49628, net.minecraft.class_9279.method_57456(nbt));
            return stack;
        }
        String[] parts = text.split("#", 2);
        class_1792 item = class_7923.field_41178.method_10223(id(parts[0]));
        if (item == null) throw new IllegalArgumentException("unknown item " + parts[0]);
        class_1799 stack = new class_1799(item, count);
        if (parts.length > 1) {
            var potion = class_5455.get().method_30530(class_7924.field_41215).method_55841(id(parts[1]))
                    .orElseThrow(() -> new IllegalArgumentException("unknown potion " + parts[1]));
            stack.method_57379(class_9334.field_49651, new class_1844(java.util.Optional.of(potion)));
        }
        return stack;
    }

    /** "minecraft:chest" or "lorredor:claim_standard[facing=east,tier=2]". */
    static class_2680 state(String text) {
        int bracket = text.indexOf('[');
        class_2248 block = class_7923.field_41175.method_10223(id(bracket < 0 ? text : text.substring(0, bracket)));
        if (block == null) throw new IllegalArgumentException("unknown block " + text);
        class_2680 state = block.method_9564();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] keyValue = pair.split("=");
                for (class_2769<?> property : block.method_9595().properties()) {
                    if (property.name().equals(keyValue[0])) state = with(state, property, keyValue[1]);
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, String value) {
        return state.method_11657(property, property.parse(value));
    }

    /** Ends the program: the server stops (SERVER_STOPPING, SERVER_STOPPED) and the voice and catalogue stand-ins close. */
    public void stop() throws Exception {
        stopServer();
        VoicechatHost.stopClient();
        CatalogServer.stop();
    }

    /** The console: lines from standard input run in order on the game thread, which ticks 20 times a second. */
    public static void main(String[] args) throws Exception {
        Launcher launcher = boot();
        BlockingQueue<Console> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = input.readLine()) != null) {
                    if (line.strip().startsWith("sleep ")) {
                        Thread.sleep((long) (Double.parseDouble(line.strip().substring(6)) * 1000));
                        continue;
                    }
                    Console command = new Console(line, new CompletableFuture<>());
                    lines.add(command);
                    command.done().join();
                    if (line.strip().equals("stop")) return;
                }
            } catch (Exception exception) {
                System.out.println("[host] console closed: " + exception);
            }
            lines.add(new Console("stop", new CompletableFuture<>()));
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            Console command;
            while ((command = lines.poll()) != null) {
                if (command.line().strip().equals("stop")) {
                    launcher.stop();
                    command.done().complete(null);
                    System.exit(0);
                }
                try {
                    launcher.run(command.line());
                } catch (Exception exception) {
                    System.out.println("[host] " + command.line().strip() + ": " + exception.getMessage());
                }
                command.done().complete(null);
            }
            launcher.tick(1);
            launcher.frame();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
    }

    private record Console(String line, CompletableFuture<Void> done) {}
}
