// Stand-in for MCA's Config: the MCA settings the compat mod reads, with MCA's defaults.
package net.conczin.mca;

public class Config {
    private static final Config INSTANCE = new Config();

    public int heartsToBeConsideredAsFriend = 40;

    public static Config getInstance() {
        return INSTANCE;
    }
}
