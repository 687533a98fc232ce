/*
 * Declares no fields or methods; the class body is empty.
 */
package com.solvalio.writer;

public class SigningConstants {

}
