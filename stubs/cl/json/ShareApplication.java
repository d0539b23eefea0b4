/*
 * Stand-in for the ShareApplication interface of the React Native share package (its runtime needs React
 * Native's native libraries, which cannot load on the JVM): the application names its FileProvider
 * authority.
 */
package cl.json;

public interface ShareApplication {

    String getFileProviderAuthority();
}
