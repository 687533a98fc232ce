/*
 * Declares an empty class with no fields or methods.
 */
package com.solvalio.document.layout;

public class Spacer {

}
