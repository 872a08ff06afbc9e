/*
 * Loads translated message files for a fixed set of locale codes and looks up messages with
 * fallback. ensureLangFiles copies each bundled lang/<code>.yml into the data folder when absent,
 * and reloadAll then reads whichever files exist into the langs map. msg resolves a key in the
 * requested language, then en_US, then returns the key itself, so before reloadAll every lookup
 * yields its key. normalizeLocale maps client locale strings onto the supported codes.
 */
package de.zalmeria.waypoint.lang;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LangManager {
    private final JavaPlugin plugin;
    /**
     * Only these codes are copied or loaded, and normalizeLocale returns nothing outside this set.
     */
    private static final Set<String> SUPPORTED = Set.of(
            "en_US","en_GB","de_DE","fr_FR","ru_RU","uk_UA","tr_TR","cs_CZ","pl_PL","pt_PT","es_ES","zh_CN","ja_JP"
    );
    private final Map<String, YamlConfiguration> langs = new HashMap<>();

    public LangManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void ensureLangFiles() {
        File langDir = new File(plugin.getDataFolder(), "lang");
        if (!langDir.exists()) langDir.mkdirs();
        for (String code : SUPPORTED) {
            String resPath = "lang/" + code + ".yml";
            File out = new File(langDir, code + ".yml");
            // Existing files are never overwritten, so edits on the server survive; a missing
            // bundled resource is skipped silently and a copy failure only logs a warning.
            if (!out.exists()) {
                try (InputStream in = plugin.getResource(resPath)) {
                    if (in != null) Files.copy(in, out.toPath());
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not copy lang file: " + code + " -> " + e.getMessage());
                }
            }
        }
    }

    public void reloadAll() {
        // Clearing first means a file deleted since the last load stops being served and its code
        // falls back to en_US.
        langs.clear();
        File langDir = new File(plugin.getDataFolder(), "lang");
        for (String code : SUPPORTED) {
            File f = new File(langDir, code + ".yml");
            if (f.exists()) langs.put(code, YamlConfiguration.loadConfiguration(f));
        }
    }

    public String normalizeLocale(String raw) {
        if (raw == null || raw.isBlank()) return "en_US";
        // Accepts a hyphen or underscore and fixes case, e.g. PT-br becomes pt_BR, which is
        // unsupported and falls through the prefix rules to pt_PT.
        String s = raw.replace('-', '_').trim();
        String[] parts = s.split("_");
        if (parts.length >= 2) s = parts[0].toLowerCase(Locale.ROOT) + "_" + parts[1].toUpperCase(Locale.ROOT);
        else s = parts[0].toLowerCase(Locale.ROOT);
        // A bare language code maps to its default region; unknown languages become en_US.
        if (!s.contains("_")) {
            return switch (s) {
                case "en" -> "en_US";
                case "de" -> "de_DE";
                case "fr" -> "fr_FR";
                case "ru" -> "ru_RU";
                case "uk" -> "uk_UA";
                case "tr" -> "tr_TR";
                case "cs" -> "cs_CZ";
                case "pl" -> "pl_PL";
                case "pt" -> "pt_PT";
                case "es" -> "es_ES";
                case "zh" -> "zh_CN";
                case "ja" -> "ja_JP";
                default -> "en_US";
            };
        }
        if (SUPPORTED.contains(s)) return s;
        // Regional variants of these four languages map to their one supported region; any other
        // unsupported pair, e.g. de_AT, becomes en_US.
        if (s.startsWith("en_")) return "en_US";
        if (s.startsWith("pt_")) return "pt_PT";
        if (s.startsWith("es_")) return "es_ES";
        if (s.startsWith("zh_")) return "zh_CN";
        return "en_US";
    }

    public String getPlayerAutoLocale(Player p) {
        return normalizeLocale(p.getLocale());
    }

    public YamlConfiguration langOrDefault(String code) {
        // Falls back to en_US, and to an empty configuration if en_US is not loaded either, so
        // callers never get null.
        return langs.getOrDefault(code, langs.getOrDefault("en_US", new YamlConfiguration()));
    }

    public String msg(String langCode, String key) {
        // A missing key falls back to en_US, then to the key itself, so untranslated text shows up
        // as its key.
        String s = langOrDefault(langCode).getString(key, langOrDefault("en_US").getString(key, key));
        return ChatColor.translateAlternateColorCodes('&', s);
    }
}
