/*
 * Declares an empty public class with no fields or methods.
 */
package quadanix;

public class ICSM15 {

}
