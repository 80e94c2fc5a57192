/*
 * Creates two XML preference files with fixed default content, each only when nothing exists yet
 * at its target path. The first goes to a caller-chosen directory and holds view and map settings.
 * The second goes under the user's home directory and combines static presets with one
 * registration entry built from JVM, operating-system and local-host details. Both methods open a
 * FileWriter inside try/finally so that the writer is closed even when writing fails, and neither
 * method ever rewrites an existing file.
 */
package com.lorrivik.services.analysis.config;

import com.lorrivik.services.util.SystemInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;

/**
 * Class for saving files
 */
public class ClusterConfigurer {

    /**
     * Util that saves program and user preferences
     * @param outputDir Output Directory to store preferences
     * @param fileName File Name of preferences
     * @throws IOException if it fails to create preferences
     */
    public static void savePreferencesFile(File outputDir, String fileName) throws IOException {

        // The caller must supply an existing directory; FileWriter does not create missing
        // parents, and its FileNotFoundException propagates as the declared IOException.
        File confFile = new File(outputDir, fileName);

        // Existence alone decides: any file already at this path, even an empty or edited one, is
        // left as it is and no defaults are written.
        if(!confFile.exists()) {
            //write default view
            FileWriter writer = null;
            try {
                // Creates the file or truncates it; the text is encoded with the platform default
                // charset.
                writer = new FileWriter(confFile);
                // One literal document rooted at DocumentConfig. The global X and Y maps carry a
                // fixed-map scale attribute while the zoom maps leave it unset, and the text,
                // array-name and tree summary settings follow. No trailing newline follows the
                // closing tag.
                writer.write("<DocumentConfig>\n" +
                        " <UrlExtractor/>\n" +
                        " <ArrayUrlExtractor/>\n" +
                        "<MainView>\n" +
                        "<ColorExtractor>\n"  +
                        " <ColorSet/>\n" +
                        " </ColorExtractor>\n" +
                        " <ArrayDrawer/>\n" +
                        "<GlobalXMap>\n" +
                        " <FixedMap type=\"Fixed\" scale=\"10.0\"/>\n" +
                        " <FillMap type=\"Fill\"/>\n" +
                        " <NullMap type=\"Null\"/>\n" +
                        " </GlobalXMap>\n" +
                        "<GlobalYMap>\n" +
                        " <FixedMap type=\"Fixed\" scale=\"10.0\"/>\n" +
                        " <FillMap type=\"Fill\"/>\n" +
                        " <NullMap type=\"Null\"/>\n" +
                        " </GlobalYMap>\n" +
                        "<ZoomXMap>\n" +
                        " <FixedMap type=\"Fixed\"/>\n" +
                        " <FillMap type=\"Fill\"/>\n" +
                        " <NullMap type=\"Null\"/>\n" +
                        " </ZoomXMap>\n" +
                        "<ZoomYMap>\n" +
                        " <FixedMap type=\"Fixed\"/>\n" +
                        " <FillMap type=\"Fill\"/>\n" +
                        " <NullMap type=\"Null\"/>\n" +
                        " </ZoomYMap>\n" +
                        "<TextView>\n" +
                        "<TextView>\n" +
                        " <GeneSummary/>\n" +
                        " </TextView>\n" +
                        "<TextView>\n" +
                        " <GeneSummary/>\n" +
                        " </TextView>\n" +
                        "<TextView>\n" +
                        " <GeneSummary/>\n" +
                        " </TextView>\n" +
                        "<TextView>\n" +
                        " <GeneSummary included=\"1\"/>\n" +
                        " </TextView>\n" +
                        " <Selection index=\"1\"/>\n" +
                        " </TextView>\n" +
                        "<ArrayNameView>\n" +
                        " <ArraySummary included=\"0\"/>\n" +
                        " </ArrayNameView>\n" +
                        " <AtrSummary included=\"0,3\"/>\n" +
                        " <GtrSummary included=\"0,3\"/>\n" +
                        " </MainView>\n" +
                        " </DocumentConfig>");
            } finally {
                // The null check covers a constructor failure, when no writer exists; closing
                // flushes buffered text, so skipping it could leave the file empty.
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }

    /**
     * Util that saves global program and user preferences
     * @param globalConfigurationName name of config
     * @throws IOException if it fails to create preferences
     */
    public static void saveGlobalPreferencesFile(String globalConfigurationName) throws IOException {

        // The values used below come from the map that SystemInfo returns, read by standard Java
        // property keys.
        Map<String, String> systemProperties = SystemInfo.getSystemProperties();

        // A missing user.home entry would pass null to the File constructor, which throws
        // NullPointerException.
        File globalConfFile = new File(new File(systemProperties.get("user.home")), globalConfigurationName);

        // Stays null until the lookup succeeds, so the code below can tell whether host details
        // are available.
        InetAddress node = null;
        try {
            // The lookup runs before the existence check, so it happens on every call, even when
            // nothing will be written.
            node = InetAddress.getLocalHost();
        } catch (UnknownHostException ex) {
            // The failure is only printed; node stays null and the method carries on.
            ex.printStackTrace();
        }

        // As with the view file, only absence triggers writing, so an existing global file is kept
        // unchanged.
        if (!globalConfFile.exists()) {

            FileWriter writer = null;
            try {
                String javaVer = systemProperties.get("java.version");
                String javaVendor = systemProperties.get("java.vendor");
                String osName = systemProperties.get("os.name");
                String osArch = systemProperties.get("os.arch");
                String osVer = systemProperties.get("os.version");
                // These stay null when the host lookup failed, and string concatenation then
                // writes the text null into the install_ip and install_host attributes.
                String insIP = null;
                String insHost = null;

                if( node != null ) {
                    insIP = node.getHostAddress();
                    // getHostName may trigger a reverse name lookup to turn the address into a
                    // name.
                    insHost = node.getHostName();
                }

                // Date.toString formats the current moment in the JVM's default time zone.
                String insDate = new Date().toString();

                writer = new FileWriter(globalConfFile);
                // The static part runs up to the opening Registration tag. It holds gene and array
                // URL presets, all disabled, with ampersands written as &amp; so that parsed
                // templates contain a plain '&', followed by color presets for the named plugin
                // entries.
                writer.write("<ProgramConfig>\n" +
                        "<GeneUrlPresets>\n" +
                        " <Preset name=\"SGD\" template=\"http://genome-www4.stanford.edu/cgi-bin/SGD/locus.pl?locus=HEADER\" header=\"*\" enabled=\"false\"/>\n" +
                        " <Preset name=\"YPD\" template=\"http://www.proteome.com/databases/YPD/reports/HEADER.html\" header=\"*\" enabled=\"false\"/>\n" +
                        " <Preset name=\"WormBase\" template=\"http://www.wormbase.org/db/searches/basic?class=AnyGene&amp;query=HEADER&amp;Search=Search\" header=\"*\" enabled=\"false\"/>\n" +
                        " <Preset name=\"Source_CloneID\" template=\"http://genome-www4.stanford.edu/cgi-bin/SMD/source/sourceResult?option=CloneID&amp;choice=Gene&amp;criteria=HEADER\" header=\"*\" enabled=\"false\"/>\n" +
                        " <Preset name=\"FlyBase\" template=\"http://flybase.bio.indiana.edu/.bin/fbgenq.html?HEADER\" header=\"*\" enabled=\"false\"/>\n" +
                        " <Preset name=\"MouseGD\" template=\"http://www.informatics.jax.org/javawi/servlet/SearchTool?query=HEADER&amp;selectedQuery=Genes+and+Markers\" header=\"*\" enabled=\"false\"/>\n" +
                        " <Preset name=\"GenomeNetEcoli\" template=\"http://www.genome.ad.jp/dbget-bin/www_bget?eco:HEADER\" header=\"*\" enabled=\"false\"/>\n" +
                        " </GeneUrlPresets>\n" +
                        "<ArrayUrlPresets default=\"-1\">\n" +
                        " <Preset name=\"Google\" template=\"http://www.google.com/search?hl=en&amp;ie=ISO-8859-1&amp;q=HEADER\" header=\"*\" enabled=\"false\"/>\n" +
                        " </ArrayUrlPresets>\n" +
                        " <Preferences/>\n" +
                        "<Plugins>\n" +
                        "<PluginGlobal name=\"Dendrogram\">\n" +
                        "<ColorPresets>\n" +
                        " <ColorSet name=\"RedGreen\"/>\n" +
                        " <ColorSet up=\"#FEFF00\" down=\"#1BB7E5\" name=\"YellowBlue\"/>\n" +
                        " </ColorPresets>\n" +
                        " </PluginGlobal>\n" +
                        " <PluginGlobal name=\"Alignment\"/>\n" +
                        "<PluginGlobal name=\"KnnDendrogram\">\n" +
                        "<KnnColorPresets>\n" +
                        " <ColorSet name=\"RedGreen\"/>\n" +
                        " <ColorSet up=\"#FEFF00\" down=\"#1BB7E5\" name=\"YellowBlue\"/>\n" +
                        " </KnnColorPresets>\n" +
                        " </PluginGlobal>\n" +
                        "<PluginGlobal name=\"Karyoscope\">\n" +
                        "<ColorPresets>\n" +
                        "<KaryoColorSet name=\"BlackBG\">\n" +
                        " <Color type=\"Up\"/>\n" +
                        " <Color type=\"Down\"/>\n" +
                        " <Color type=\"Highlight\"/>\n" +
                        " <Color type=\"Genome\"/>\n" +
                        " <Color type=\"Background\"/>\n" +
                        " <Color type=\"Line\"/>\n" +
                        " </KaryoColorSet>\n" +
                        "<KaryoColorSet name=\"WhiteBG\">\n" +
                        " <Color type=\"Up\"/>\n" +
                        " <Color type=\"Down\"/>\n" +
                        " <Color type=\"Highlight\"/>\n" +
                        " <Color type=\"Genome\" hex=\"#000000\"/>\n" +
                        " <Color type=\"Background\" hex=\"#FFFFFF\"/>\n" +
                        " <Color type=\"Line\"/>\n" +
                        " </KaryoColorSet>\n" +
                        " </ColorPresets>\n" +
                        " </PluginGlobal>\n" +
                        "<PluginGlobal name=\"Scatterplot\">\n" +
                        "<ColorPresets>\n" +
                        "<ScatterColorSet name=\"BlackBG\">\n" +
                        " <Color type=\"Background\"/>\n" +
                        " <Color type=\"Axis\"/>\n" +
                        " <Color type=\"Axis\"/>\n" +
                        " <Color type=\"Selected\"/>\n" +
                        " <Color type=\"Data\"/>\n" +
                        " </ScatterColorSet>\n" +
                        "<ScatterColorSet name=\"WhiteBG\">\n" +
                        " <Color type=\"Background\" hex=\"#FFFFFF\"/>\n" +
                        " <Color type=\"Axis\"/>\n" +
                        " <Color type=\"Data\" hex=\"#999900\"/>\n" +
                        " <Color type=\"Selected\" hex=\"#000000\"/>\n" +
                        " </ScatterColorSet>\n" +
                        " </ColorPresets>\n" +
                        " </PluginGlobal>\n" +
                        " <PluginGlobal name=\"ArrayTreeAnno\"/>\n" +
                        " <PluginGlobal name=\"GeneTreeAnno\"/>\n" +
                        " </Plugins>\n" +
                        "<Registration>\n");

            // The three writes share one writer and must run in this order, because the Entry
            // element sits between the Registration tags opened above and closed below; the status
            // attribute is always declined.
            writer.write("<Entry jtv_version=\"1.1.6r4\""
                    + " java_version=\"" + javaVer +"\""
                    + " java_vendor=\"" + javaVendor +"\""
                    + " os_name=\"" + osName +"\""
                    + " os_arch=\"" + osArch +"\""
                    + " os_version=\"" + osVer +"\""
                    + " install_ip=\"" + insIP +"\""
                    + " install_host=\"" + insHost +"\""
                    + " install_date=\"" + insDate +"\""
                    + " status=\"declined\"/>");
            // Closes Registration and adds an empty FileMru element before ending ProgramConfig.
            writer.write("</Registration>\n" +
                    " <FileMru/>\n" +
                    " </ProgramConfig>");
            } finally {
                // Runs even when a write fails; the partly written file then exists, so later
                // calls keep it as it is.
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }
}
