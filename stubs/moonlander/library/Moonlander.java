// Stand-in for the Moonlander Processing library, which syncs a demo to the GNU Rocket tracker
// and is served by no registry. The sketch only declares a field of this type and times its
// phases with millis(), so the class is empty.
package moonlander.library;

public class Moonlander {
}
