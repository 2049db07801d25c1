package pl.alnorel.realfootball;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Plays a script on the stand-in server with the mod, in a JVM of its own as a real start would be, and returns what it prints. */
final class Session {
    /** Ref (op 2) creates a friendly and starts it from the Match panel. */
    static final String START_MATCH = "Ref /optool\nRef click 14\nRef click 12\nRef click 19\n";

    static String run(Path dir, String script) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        for (String k : List.of("jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"))
            if (System.getProperty(k) != null) cmd.add("-D" + k + "=" + System.getProperty(k));
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), "standin.StandInServer", ForgeBootstrap.class.getName(), dir.toString()));
        Files.createDirectories(dir);
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.appendTo(new File(dir.toFile(), "stderr.log"))).start();
        try (var in = p.outputWriter(StandardCharsets.UTF_8)) { in.write(script); }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
        return out;
    }

    static String read(Path file) throws Exception { return Files.readString(file, StandardCharsets.UTF_8); }
}
