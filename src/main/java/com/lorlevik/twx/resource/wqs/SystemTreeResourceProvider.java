/*
 * Provider for the SystemTree record type that registers seventeen field mappings and then hands
 * over to the tree provider's initialization, which adds its own three mappings before calling its
 * base class.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.types.BaseTypes;

@ThingworxBaseTemplateDefinition(name = "PTC.Resource.WQS.RecordResourceProviderTemplate")
public class SystemTreeResourceProvider extends TreeTableResourceProvider {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies SystemTree as the record type name this provider reports by default.
	 */
	@Override
	protected String getDefaultWQSRecordType() {
		return "SystemTree";
	}

	@Override
	protected void initializeThing() throws Exception {	
		// Each call passes two field names, a platform base type and false. All seventeen here use
		// false, and every one after the first two is NUMBER. These run before
		// super.initializeThing, so they are registered ahead of the inherited tree mappings.
		addMapping("CreateTimestamp", "InternalCreateDate", BaseTypes.DATETIME, false);
		addMapping("LogisticsControlNumber", "LCN", BaseTypes.STRING, false);
		addMapping("UnitCost", "UnitCostCur", BaseTypes.NUMBER, false);
		addMapping("FailureRatePredicted", "FailureRate", BaseTypes.NUMBER, false);
		addMapping("MtbfPredicted", "MTBF", BaseTypes.NUMBER, false);
		addMapping("Mttr", "MTTRPred", BaseTypes.NUMBER, false);
		addMapping("Availability", "AvailabilityPred", BaseTypes.NUMBER, false);
		addMapping("Cost", "UnitCostCurPred", BaseTypes.NUMBER, false);
		addMapping("ReliabilityPredicted", "ReliabilityPred", BaseTypes.NUMBER, false);
		addMapping("MTBFFRACAS", "FracasMTBF", BaseTypes.NUMBER, false);
		addMapping("MTBUMAFRACAS", "MTBUMA", BaseTypes.NUMBER, false);
		addMapping("MTBCFFRACAS", "MTBCF", BaseTypes.NUMBER, false);
		addMapping("ReliabilityFRACAS", "FracasReliability", BaseTypes.NUMBER, false);
		addMapping("AvailabilityFRACAS", "FracasAvailability", BaseTypes.NUMBER, false);
		addMapping("FailureRateFRACAS", "FracasFailureRate", BaseTypes.NUMBER, false);
		addMapping("MTTRFRACAS", "FracasMTTR", BaseTypes.NUMBER, false);
		addMapping("RepairTimeFRACAS", "FracasRepairTime", BaseTypes.NUMBER, false);

		super.initializeThing();
	}
}
