package com.midaza.globefish.utils;

/**
 * Static constants shared by the app; callers inline these compile-time values.
 */
public class Constant {
    // Endpoint that receives user feedback
    public static final String FEEDBACKURL = "https://feedback.example/comment";
}
