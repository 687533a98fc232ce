/*
 * An empty class with no fields or methods.
 */
package com.solvalio.sb.linear;

public class Placeholder {

}
