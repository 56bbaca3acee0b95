package cn.quabevex.app.entity;

/**
 * Entity type with no fields or methods.
 */
public class Trend {
}
