package welredex.native_ultralite;

/**
 * Return true from schemaUpgrading to request cancellation.
 */
public interface SchemaUpgradeListener {
    boolean schemaUpgrading(SchemaUpgradeData upgradeData);
}
