/*
 * Exposes inherited create parameters as bean-style getter and setter pairs, each reading or
 * writing one String field directly; the schema pairs reach into the inherited schema object
 * rather than top-level fields.
 */
package welredex.native_ultralite;

public class CreateParmsBean extends CreateParms 
{
	public CreateParmsBean()
	{
		// The parent is built with two zero arguments first, and getDefaults runs only afterwards,
		// so whatever it assigns lands on fully constructed fields.
		super(0,0);
		this.getDefaults();
	}
	
	public String getDatabaseOnCE()
	{
		return this.databaseOnCE;
	}
	
	public void setDatabaseOnCE(String databaseOnCE)
	{
		this.databaseOnCE = databaseOnCE;
	}
	
	public String getDatabaseOnDesktop()
	{
		return this.databaseOnDesktop;
	}
	
	public void setDatabaseOnDesktop(String databaseOnDesktop)
	{
		this.databaseOnDesktop = databaseOnDesktop;
	}
	
	public String getAdditionalParms()
	{
		return this.additionalParms;
	}
	
	public void setAdditionalParms(String additionalParms)
	{
		this.additionalParms = additionalParms;
	}
	
	public String getConnectionName()
	{
		return this.connectionName;
	}
	
	public void setConnectionName(String connectionName)
	{
		this.connectionName = connectionName;
	}
	
	public String getUserID()
	{
		return this.userID;
	}
	
	public void setUserID(String userID)
	{
		this.userID = userID;
	}
	
	public String getPassword()
	{
		return this.password;
	}
	
	public void setPassword(String password)
	{
		this.password = password;
	}
	
	public String getEncryptionKey()
	{
		return this.encryptionKey;
	}
	
	public void setEncryptionKey(String encryptionKey)
	{
		this.encryptionKey = encryptionKey;
	}
	
	public String getCacheSize()
	{
		return this.cacheSize;
	}
	
	/**
	 * Cache size is kept as text, with no parsing or range check in this setter.
	 */
	public void setCacheSize(String cacheSize)
	{
		this.cacheSize =  cacheSize;
	}
	
	/**
	 * Reads through the inherited schema reference, so a null schema object makes this throw
	 * NullPointerException.
	 */
	public String getSchemaOnCE()
	{
		return this.schema.schemaOnCE;
	}
	
	public void setSchemaOnCE(String schemaOnCE)
	{
		 this.schema.schemaOnCE = schemaOnCE;
	}
	
	public String getSchemaOnDesktop()
	{
		return this.schema.schemaOnDesktop;
	}
	
	public void setSchemaOnDesktop(String schemaOnDesktop)
	{
		this.schema.schemaOnDesktop = schemaOnDesktop;
	}
	
	public String getAdditionalSchemaParms()
	{
		return this.schema.additionalParms;
	}
	
	public void setAdditionalSchemaParms(String additionalParms)
	{
		this.schema.additionalParms = additionalParms;
	}

	/**
	 * Only forwards to the parent's finalize, so any cleanup happens there.
	 */
	protected void finalize()
	{
		super.finalize();
	}
}
