/*
 * Group box that adds no behaviour of its own to GroupBox.
 */
package com.solvalio.ib.layout2;

public class BlankBox extends GroupBox
{
}
