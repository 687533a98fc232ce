package com.solvalio.jpeg2000;

/**
 * The type of CodeBlockInfo's lenindmin and lenindmax. Nothing in the sources reads or sets
 * these fields, so it carries no members.
 */
class Bounds {
}
