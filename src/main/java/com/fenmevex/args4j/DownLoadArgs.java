/*
 * Holds the options args4j parses from the command line: -a is required and fills appName, while
 * -t is optional and leaves tableID null when absent.
 */
package com.fenmevex.args4j;

import org.kohsuke.args4j.Option;

public class DownLoadArgs {
    @Option(required=true,name="-a",usage="a is app name")
    private String appName;

    @Option(name="-t",usage="t is table id")
    private String tableID;
    
    public String getAppName() {
        return appName;
    }
    
    public String getTableID() {
        return tableID;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setTableID(String tableID) {
        this.tableID = tableID;
    }
}
