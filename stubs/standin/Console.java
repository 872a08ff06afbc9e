// Stand-in for the Minecraft server's part, which no registry here serves: it loads the plug-in
// by its plugin.yml, lets players type commands, runs ticks and clicks inventory slots, and prints
// what players get. Nothing more of a server is rebuilt.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
    static final String USAGE = "join <player> [locale] | perm <player> <permission> [false] | <player> /waypoint ... | "
            + "<player> tab /waypoint ... | move <player> <world> <x> <y> <z> | tick [n] | click <player> <slot> [shift-right] | close <player> | stop";
    private final Server server = new Server();
    private final JavaPlugin plugin;

    /** Loads plugin.yml from the classpath, creates its main class on dataFolder and enables it. */
    public Console(File dataFolder) throws IOException, ReflectiveOperationException {
        Bukkit.setServer(server);
        YamlConfiguration desc;
        try (InputStream in = Console.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            desc = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        // Permission names hold dots, so their entries are read from the map, not by path.
        if (desc.get("permissions") instanceof Map<?, ?> perms) perms.forEach((name, p) -> {
            if (p instanceof Map<?, ?> m && Boolean.TRUE.equals(m.get("default"))) server.addDefaultPermission(name.toString());
        });
        plugin = (JavaPlugin) Class.forName(desc.getString("main", null)).getDeclaredConstructor().newInstance();
        plugin.init(server, dataFolder, desc);
        plugin.onEnable();
    }

    /** Reads console lines from standard input until "stop" or its end; the argument is the data folder. */
    public static void main(String[] args) throws Exception {
        Console console = new Console(new File(args.length > 0 ? args[0] : "data"));
        System.out.println("Stand-in server ready: " + USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        while (true) {
            String line = in.readLine();
            if (line == null) line = "stop";
            System.out.println("> " + line);
            try {
                System.out.print(console.run(line));
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage() + " (" + USAGE + ")");
            }
            if (line.strip().equals("stop")) return;
        }
    }

    /** Runs one console line and returns what it printed. */
    public String run(String line) {
        String[] w = line.strip().split("\\s+");
        StringBuilder out = new StringBuilder();
        switch (w[0]) {
            case "" -> { }
            case "join" -> server.join(w[1], w.length > 2 ? w[2] : "en_us");
            case "perm" -> player(w[1]).setPermission(w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
            case "move" -> player(w[1]).teleport(new Location(world(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5])));
            case "tick" -> { for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.getScheduler().tick(); }
            case "click" -> {
                Player p = player(w[1]);
                if (p.getOpenInventory() == null) throw new IllegalArgumentException(w[1] + " has no inventory open");
                boolean shiftRight = w.length > 3 && w[3].equals("shift-right");
                InventoryClickEvent e = new InventoryClickEvent(p, Integer.parseInt(w[2]), shiftRight, shiftRight);
                server.getPluginManager().callEvent(e);
                out.append("click ").append(e.isCancelled() ? "cancelled" : "not cancelled").append('\n');
                // A server ticks on its own, so what the click scheduled runs at once.
                server.getScheduler().tick();
            }
            case "close" -> player(w[1]).closeInventory();
            case "stop" -> plugin.onDisable();
            default -> type(player(w[0]), line.stripLeading().substring(w[0].length()).stripLeading(), out);
        }
        server.log.forEach(l -> out.append(l).append('\n'));
        server.log.clear();
        return out.toString();
    }

    /** "/waypoint a b" goes to the command's executor, "tab /waypoint a b" to its tab completer. */
    private void type(Player p, String text, StringBuilder out) {
        boolean tab = text.startsWith("tab ");
        if (tab) text = text.substring(4).stripLeading();
        if (!text.startsWith("/")) throw new IllegalArgumentException("unknown console line");
        String[] parts = text.substring(1).split(" ", -1);
        PluginCommand cmd = plugin.getCommand(parts[0]);
        if (cmd == null) { p.sendMessage("Unknown command."); return; }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (!tab) cmd.getExecutor().onCommand(p, cmd, parts[0], Arrays.stream(args).filter(a -> !a.isBlank()).toArray(String[]::new));
        else out.append('[').append(p.getName()).append("] tab: ")
                .append(String.join(", ", cmd.getTabCompleter().onTabComplete(p, cmd, parts[0], args.length == 0 ? new String[] {""} : args))).append('\n');
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private World world(String name) {
        World w = server.getWorld(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }
}
