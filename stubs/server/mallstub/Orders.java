// Stand-in for the mall's HTTP server (the real one can't be had).
package mallstub;

final class Orders {
    private Orders() {}

    static void register(MallServer s) { }
}
