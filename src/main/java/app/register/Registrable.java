/*
 * Contract for objects that can be told to register themselves.
 */
package app.register;

public interface Registrable {

    public void register();
}
