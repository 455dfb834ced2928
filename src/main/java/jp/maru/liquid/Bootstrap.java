/*
 * Program entry point that hands control to Kernel.startup, ignoring the command-line arguments.
 */
package jp.maru.liquid;

import jp.maru.liquid.kernel.Kernel;

public class Bootstrap
{
    public static void main(String[] args)
    {
        Kernel.startup();
    }
}
