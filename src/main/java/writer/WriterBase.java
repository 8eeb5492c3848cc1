package writer;

/**
 * Plain base of app.compat.CompatWriter; it has no members.
 */
public class WriterBase { }
