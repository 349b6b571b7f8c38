// Stand-in for the mall's HTTP server (the real one can't be had).
package mallstub;

final class Shop {
    private Shop() {}

    static void register(MallServer s) { }
}
