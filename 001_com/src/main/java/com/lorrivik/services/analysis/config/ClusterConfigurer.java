/*
 * Writes two fixed XML preference files, each only when it is not already present.
 * savePreferencesFile writes a document-level layout into a folder the caller gives.
 * saveGlobalPreferencesFile writes a program-level file into the user.home folder from
 * SystemInfo's property map; it holds URL presets, plugin color presets and one registration
 * entry. That entry is built from Java and OS properties, the local host's address and name, and
 * the current time. Neither method keeps state, so they can run in any order or repeatedly, and
 * edits to the template text reach only files created afterwards.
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

public class ClusterConfigurer {

    /**
     * Resolves prefFile against savePath and writes the template once. The folder must already
     * exist, because FileWriter does not create parent directories and throws
     * FileNotFoundException, an IOException passed on to the caller.
     */
    public static void savePreferencesFile(File savePath, String prefFile) throws IOException {
        File file = new File(savePath, prefFile);
        // An existing file is kept as it is, even if its content differs from the template below,
        // so repeat calls change nothing.
        if (!file.exists()) {
            FileWriter fw = null;
            try {
                fw = new FileWriter(file);
                // The whole layout goes out in one write call as verbatim text with no XML
                // declaration. Nesting is balanced by hand: the outer TextView holds four inner
                // TextView blocks and a Selection before it closes.
                fw.write("<DocumentConfig>\n" +
                        " <UrlExtractor/>\n" +
                        " <ArrayUrlExtractor/>\n" +
                        "<MainView>\n" +
                        "<ColorExtractor>\n" +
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
                // fw stays null when the FileWriter constructor throws, so the check keeps a
                // NullPointerException in finally from hiding the original IOException. Closing
                // here also releases the handle when write fails.
                if (fw!=null) {
                    fw.close();
                }
            }
        }
    }

    /**
     * The target folder is the user.home value from SystemInfo's property map; if the map has no
     * such entry, new File((String) null) throws NullPointerException before anything is written.
     */
    public static void saveGlobalPreferencesFile(String prefFile) throws IOException {
        Map<String, String> sysInfo = SystemInfo.getSystemProperties();
        String filePathRegistrationInfo = sysInfo.get("user.home");
        File file = new File(new File(filePathRegistrationInfo), prefFile);
        // The host lookup runs before the existence check, so it happens on every call. A failed
        // lookup only prints a stack trace and leaves inetAddress null, and the file is still
        // written.
        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if (!file.exists()) {
            FileWriter fw = null;
            try {
                // Any of these five is null if the map lacks the key, and string concatenation
                // below then writes the text null into the attribute, e.g. os_arch="null".
                String java_version = sysInfo.get("java.version");
                String java_vendor = sysInfo.get("java.vendor");
                String os_name = sysInfo.get("os.name");
                String os_arch = sysInfo.get("os.arch");
                String os_version = sysInfo.get("os.version");

                String ipAddress = null;
                String hostName = null;

                // ipAddress and hostName are set together from the same InetAddress, so both are
                // real values or both end up as the text null in the entry.
                if (inetAddress != null) {
                    ipAddress = inetAddress.getHostAddress();
                    hostName = inetAddress.getHostName();
                }
                // Date.toString renders the JVM's default time zone in the fixed pattern EEE MMM
                // dd HH:mm:ss zzz yyyy, so install_date depends on the machine's zone setting.
                Date date = new Date();
                String dateValue = date.toString();

                fw = new FileWriter(file);
                // Three writes build one document, and their order must not change. This fixed
                // head ends by opening Registration, the next write adds its single Entry, and the
                // last closes Registration and ProgramConfig. Every URL preset here is written
                // with enabled set to false.
                fw.write("<ProgramConfig>\n" +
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

                // Only this part varies per machine: the version attribute and status="declined"
                // are literals, and the collected values are inserted exactly as read.
                fw.write("<Entry jtv_version=\"1.1.6r4\" java_version=\""+java_version+"\" " +
                        "java_vendor=\""+java_vendor+"\" os_name=\""+os_name+"\" "+
                        "os_arch=\""+os_arch+"\" os_version=\""+os_version+"\" " +
                        "install_ip=\""+ipAddress+"\" install_host=\""+hostName+"\" " +
                        "install_date=\""+dateValue+"\" status=\"declined\"/>");

                // FileMru is written as an empty element and the root ProgramConfig closes here,
                // so anything added to the document must be written before this call.
                fw.write("</Registration>\n" +
                        " <FileMru/>\n" +
                        " </ProgramConfig>");
            } finally {
                // Same guarded close as in savePreferencesFile. close also flushes FileWriter's
                // buffer, so without it text could stay unwritten and the file be left empty or
                // cut short.
                if(fw!=null)
                    fw.close();
            }
        }
    }

}
