/*
 * Declares an empty writer that inherits everything from writer.WriterBase.
 */
package app.compat;

public class CompatWriter extends writer.WriterBase { }
