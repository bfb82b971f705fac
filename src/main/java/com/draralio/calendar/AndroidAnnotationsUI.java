package com.draralio.calendar;

/**
 * Marks the classes that have a hand-written Foo_ subclass, which AndroidAnnotationsUtil finds
 * by appending "_" to the class name.
 */
public interface AndroidAnnotationsUI {
}
