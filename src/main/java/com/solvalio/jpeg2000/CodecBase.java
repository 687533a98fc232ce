package com.solvalio.jpeg2000;

/**
 * Common base of the JPEG 2000 readers and writers.
 */
public abstract class CodecBase
{
}
