package hello;

/**
 * The example's one class. It imports no MIDP API, since the toolkit stand-in's midpapi.zip
 * holds none.
 */
public class Hello {
    public String greeting() {
        return "Hello from a Palm";
    }
}
