package com.zalveren.miaolive.net;

/**
 * Points the hosts the code names (the *.example servers) at another server, such as the local
 * stand-in. The base comes from the system property "miaolive.host" or else the environment
 * variable "MIAOLIVE_HOST", e.g. "http://localhost:8080"; when neither is set every URL stays as
 * given.
 */
public class ServerHost {

    public static final String PROPERTY = "miaolive.host";
    public static final String ENV = "MIAOLIVE_HOST";
    private static final String NAMED_DOMAIN = ".example";

    public static String getBase() {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty())
            base = System.getenv(ENV);
        return base == null || base.isEmpty() ? null : base;
    }

    /**
     * Swaps the scheme and host of a URL on a named host for the configured base; the path and
     * query stay. Other URLs, and every URL when no base is set, come back unchanged.
     */
    public static String resolve(String url) {
        String base = getBase();
        if (base == null || url == null)
            return url;
        int hostStart = url.indexOf("://");
        if (hostStart < 0)
            return url;
        hostStart += 3;
        int hostEnd = hostStart;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0)
            hostEnd++;
        String host = url.substring(hostStart, hostEnd);
        int port = host.indexOf(':');
        if (port >= 0)
            host = host.substring(0, port);
        if (!host.endsWith(NAMED_DOMAIN))
            return url;
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        return base + url.substring(hostEnd);
    }
}
