// Stand-in for React Native (not served here): an illegal operation on a view.
package com.facebook.react.uimanager;

/**
 * No message constructor here, unlike React Native's, which takes one.
 */
public class IllegalViewOperationException extends RuntimeException {}
