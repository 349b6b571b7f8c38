// Stand-in for the mall's HTTP server (the real one can't be had).
package mallstub;

final class Extras {
    private Extras() {}

    static void register(MallServer s) { }

    static String page(MallServer s, java.net.URI uri, String path) { return "<html><body>mall</body></html>"; }
}
