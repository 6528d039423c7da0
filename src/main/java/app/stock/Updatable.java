/*
 * Declares one no-argument update method for implementing classes to provide.
 */
package app.stock;

interface Updatable
{
    void update();
}
