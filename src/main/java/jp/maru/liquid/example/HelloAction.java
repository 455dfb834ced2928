package jp.maru.liquid.example;

/**
 * README example action: /action/Hello?name=... renders templates/hello.ftl,
 * /output/Hello/greet?name=... writes the greeting itself.
 */
public class HelloAction
{
    /**
     * Kept when no name parameter arrives, so greet() then answers "Hello, world!".
     */
    private String _name = "world";

    public void setName(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public String index()
    {
        return "hello.ftl";
    }

    public String greet()
    {
        return "Hello, " + _name + "!";
    }
}
