package com.solvalio.xml;
public class Attributes2 {
}
