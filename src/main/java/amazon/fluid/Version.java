/*
 * Holds the library version code in a class that cannot be instantiated.
 */
package amazon.fluid;

final class Version {

    private Version() {
    }

    private static final String FLUID_VERSION_CODE = "21.1688.0";
}
