package com.bravidex.ssm.live;

/**
 * Declares a class with no fields or methods, only the implicit default constructor.
 */
public class LivePTZControl {
}
