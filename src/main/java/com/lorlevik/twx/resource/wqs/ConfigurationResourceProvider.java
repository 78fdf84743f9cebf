/*
 * Describes the Configurations record type for a ThingWorx resource provider template by pairing
 * names with field names before the inherited RecordResourceProvider setup runs. Nothing else is
 * overridden, so record reads and field definitions use the inherited code.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.types.BaseTypes;

@ThingworxBaseTemplateDefinition(name = "PTC.Resource.WQS.RecordResourceProviderTemplate")
public class ConfigurationResourceProvider extends RecordResourceProvider {
	private static final long serialVersionUID = 1L;

	@Override
	protected String getDefaultWQSRecordType() {
		return "Configurations";
	}
	/**
	 * Every pair here is NUMBER except the DATETIME create date. Predicted values and FRACAS
	 * values go to separate fields: MTBFPredicted goes to MTBF, and MTBFFRACAS goes to FracasMTBF.
	 * All pairs are in place before super.initializeThing() runs.
	 */
	@Override
	protected void initializeThing() throws Exception
	{
		this.addMapping("CreateTimestamp", "InternalCreateDate", BaseTypes.DATETIME, false);
		this.addMapping("Quantity", "QuantityDeployments", BaseTypes.NUMBER, false);
		this.addMapping("FailureRatePredicted", "FailureRate", BaseTypes.NUMBER, false);
		this.addMapping("MTBFPredicted", "MTBF", BaseTypes.NUMBER, false);
		this.addMapping("MTTR", "MTTRPred", BaseTypes.NUMBER, false);
		this.addMapping("Availability", "AvailabilityPred", BaseTypes.NUMBER, false);
		this.addMapping("Cost", "UnitCostCurPred", BaseTypes.NUMBER, false);
		this.addMapping("ReliabilityPredicted", "ReliabilityPred", BaseTypes.NUMBER, false);
		this.addMapping("MTBFFRACAS", "FracasMTBF", BaseTypes.NUMBER, false);
		this.addMapping("MTBUMAFRACAS", "MTBUMA", BaseTypes.NUMBER, false);
		this.addMapping("MTBURFRACAS", "MTBUR", BaseTypes.NUMBER, false);
		this.addMapping("MTBCFFRACAS", "MTBCF", BaseTypes.NUMBER, false);
		this.addMapping("ReliabilityFRACAS", "FracasReliability", BaseTypes.NUMBER, false);
		this.addMapping("AvailabilityFRACAS", "FracasAvailability", BaseTypes.NUMBER, false);
		this.addMapping("FailureRateFRACAS", "FracasFailureRate", BaseTypes.NUMBER, false);
		this.addMapping("MTTRFRACAS", "FracasMTTR", BaseTypes.NUMBER, false);
		this.addMapping("RepairTimeFRACAS", "FracasRepairTime", BaseTypes.NUMBER, false);
		super.initializeThing();
	}	
}
