/*
 * Each test starts the program in a child JVM that uses this JVM's java binary and class path, so
 * the child sees the same compiled classes. The run helper returns the merged console text and
 * stores the exit code in a field that the assertions read afterwards. Output files such as
 * output.txt and the SHARPE files are created in the temporary folder, where read picks them up.
 * The failure cases check exit code 1 and an empty folder, which shows that nothing was written.
 */
package org.obnotec.idesparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program as a user does, in a child java process whose working directory is a fresh
 * temporary folder, on examples/repair.xmd, and reads back what it writes.
 */
public class MainTest {

    /**
     * The path is resolved against this JVM's working directory before any child starts; a
     * relative path would not resolve from inside the temporary folder.
     */
    private static final String MODEL = new File("examples/repair.xmd").getAbsolutePath();

    @TempDir
    Path dir;

    /**
     * This holds the exit code of the most recent run and is overwritten by each call.
     */
    private int exitCode;

    private String run(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "org.obnotec.idesparser.Main"));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into the returned text, so usage and error messages can be
        // asserted on. The output is drained fully before waitFor so the child cannot block on a
        // full pipe.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        byte[] out = readAll(process);
        exitCode = process.waitFor();
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(Process process) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // The loop ends only when the child closes its output, normally when it exits.
        while ((n = process.getInputStream().read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }

    @Test
    public void mathematicaWritesMatrixLabelsAndDownStates() throws Exception {
        run(MODEL, "--mathematica");
        assertEquals(0, exitCode);
        // The model has three states, and each matrix row leaves its own diagonal entry empty.
        // WorkingQ is False only for Down.
        assertEquals("Mtemp = {{, wear, 0}, {repair, , fail}, {repair, 0, }};\n"
                + "Labels = {\"Up\", \"Degraded\", \"Down\"};\n"
                + "WorkingQ = {True, True, False};\n", read("output.txt"));
    }

    @Test
    public void mathematica9WritesProcessWithNegatedOutflowOnDiagonal() throws Exception {
        run(MODEL, "--mathematica9");
        assertEquals(0, exitCode);
        // Each diagonal entry is the negated sum of its row's outflow rates; for example, Degraded
        // leaves by repair and fail, giving -repair -fail. The initial vector starts in Up.
        assertEquals("proc = ContinuousMarkovProcess[ {1, 0, 0}, {{-wear , wear, 0}, "
                + "{repair, -repair -fail , fail}, {repair, 0, -repair }} ];\n", read("output.txt"));
    }

    @Test
    public void linearSystemWritesOneBalanceEquationPerStateAndTheSum() throws Exception {
        run(MODEL, "--linearsystem");
        assertEquals(0, exitCode);
        // Each equation sums one generator column weighted by pi, and the last equation makes the
        // probabilities add up to 1.
        assertEquals("Solve[ (-wear ) pi0 + repair pi1 + repair pi2  == 0 &&\n"
                + "wear pi0 + (-repair -fail ) pi1  == 0 &&\n"
                + "fail pi1 + (-repair ) pi2  == 0 &&\n"
                + "pi0 + pi1 + pi2  == 1\n"
                + ", {pi0, pi1, pi2}];", read("output.txt"));
    }

    @Test
    public void sharpeWritesProjectAndModelFilesWithNamesCutToEight() throws Exception {
        // Both names are cut to eight characters: RepairProject becomes RepairPr and MarkovModel1
        // becomes MarkovMo. The model file joins the two cut names with an underscore.
        run(MODEL, "--sharpe", "RepairProject", "MarkovModel1");
        assertEquals(0, exitCode);
        String project = read("RepairPr.rgl");
        assertTrue(project.startsWith("Model Name : RepairPr\n"), project);
        assertTrue(project.contains("SubModel : MarkovMo\nType : Markov Model\n"), project);
        String model = read("RepairPr_MarkovMo.mkv");
        // Four arcs: wear from Up, fail from Degraded, and repair from both Degraded and Down.
        assertTrue(model.startsWith("Type: Markov\nNumber of nodes: 3\nNumber of arcs: 4\n"), model);
        assertTrue(model.contains("\nNode:\nName: Degraded\nX, Y: 220, 80\nLabelX, LabelY: 230, 100\n"), model);
        assertTrue(model.contains("\nArc:\nSource: Degraded\nDest: Down\nRate: fail\n"), model);
        assertTrue(model.contains("\nArc:\nSource: Down\nDest: Up\nRate: repair\nOutput:\n"), model);

        // The earlier outputs are removed so that the empty-folder check below covers only the
        // failing run.
        Files.delete(dir.resolve("RepairPr.rgl"));
        Files.delete(dir.resolve("RepairPr_MarkovMo.mkv"));
        String out = run("missing.xmd", "--sharpe", "Project", "Model");
        assertEquals(1, exitCode, out);
        assertTrue(out.contains("Cannot read missing.xmd"), out);
        assertEquals(0, dir.toFile().list().length, out);
    }

    @Test
    public void otherCallsPrintUsageExitOneAndWriteNothing() throws Exception {
        // The three cases are no arguments, an unknown mode, and --sharpe with one name where two
        // are required.
        String[][] calls = { {}, { MODEL, "--unknown" }, { MODEL, "--sharpe", "Project" } };
        for (String[] call : calls) {
            String out = run(call);
            assertEquals(1, exitCode, Arrays.toString(call));
            assertTrue(out.startsWith("Usage mode:\n"), out);
            assertEquals(0, dir.toFile().list().length, Arrays.toString(call));
        }
    }
}
