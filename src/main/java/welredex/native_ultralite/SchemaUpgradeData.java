package welredex.native_ultralite;

/**
 * The progress of a schema upgrade, passed to a SchemaUpgradeListener once per step.
 */
public class SchemaUpgradeData {
    private short _publicationCount;
    private long _stepNumber;
    private long _totalSteps;
    private long _currentItemUsedId;

    SchemaUpgradeData(
	short publicationCount,
	long stepNumber,
	long totalSteps,
	long currentItemUsedId
    ) {
	_publicationCount = publicationCount;
	_stepNumber = stepNumber;
	_totalSteps = totalSteps;
	_currentItemUsedId = currentItemUsedId;
    }

    /**
     * Gets the number of publications once this step is applied.
     *
     * @return the number of publications
     */
    public short getPublicationCount() {
	return _publicationCount;
    }

    /**
     * Gets the number of this step, from 1 to getTotalSteps().
     *
     * @return the step number
     */
    public long getStepNumber() {
	return _stepNumber;
    }

    /**
     * Gets the number of steps of the upgrade.
     *
     * @return the number of steps
     */
    public long getTotalSteps() {
	return _totalSteps;
    }

    /**
     * Gets the identifier of the item this step applies: the line of the schema file where its
     * statement starts.
     *
     * @return the item identifier
     */
    public long getCurrentItemUsedId() {
	return _currentItemUsedId;
    }
}
