package com.solvalio.pdf;
public class SignatureValidity {
}
