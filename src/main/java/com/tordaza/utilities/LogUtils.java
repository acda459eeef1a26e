package com.tordaza.utilities;

import java.util.logging.Logger;

public final class LogUtils {
    public static final Logger logger = Logger.getLogger("TordaZa");
    public static final Logger LOGGER = logger;
}
