/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.brisarex.dortara.app.utils.httpserver;

public class JLHttpTalker  {}
