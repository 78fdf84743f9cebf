/*
 * Describes the FMEAControlPlans record type for a ThingWorx resource provider template, pairing
 * names with field names before the inherited RecordResourceProvider setup runs; all other
 * behaviour is inherited.
 */
package com.lorlevik.twx.resource.wqs;

import com.thingworx.metadata.annotations.ThingworxBaseTemplateDefinition;
import com.thingworx.types.BaseTypes;

@ThingworxBaseTemplateDefinition(name = "PTC.Resource.WQS.RecordResourceProviderTemplate")
public class ControlPlanResourceProvider extends RecordResourceProvider {
	private static final long serialVersionUID = 1L;

	@Override
	protected String getDefaultWQSRecordType() {
		return "FMEAControlPlans";
	}
	/**
	 * Every pair except the DATETIME create date is STRING, including SampleSize and
	 * SampleFrequency. Causes and FMEATreeItems point at the list fields CauseList and TreeList
	 * rather than at single IDs.
	 */
	@Override
	protected void initializeThing() throws Exception
	{
		this.addMapping("CreateTimestamp", "InternalCreateDate", BaseTypes.DATETIME, false);
		this.addMapping("Causes", "CauseList", BaseTypes.STRING, false);
		this.addMapping("FMEATreeItems", "TreeList", BaseTypes.STRING, false);
		this.addMapping("ControlMethod", "MethodControlMethod", BaseTypes.STRING, false);
		this.addMapping("EvaluationMethod", "MethodEvalMethod", BaseTypes.STRING, false);
		this.addMapping("Machine", "Tool", BaseTypes.STRING, false);
		this.addMapping("ProductCharacteristics", "CharacteristicsProduct", BaseTypes.STRING, false);
		this.addMapping("ProcessCharacteristics", "CharacteristicsProcess", BaseTypes.STRING, false);
		this.addMapping("SampleSize", "MethodSampleSize", BaseTypes.STRING, false);	
		this.addMapping("SampleFrequency", "MethodSampleFreq", BaseTypes.STRING, false);
		this.addMapping("Specification", "MethodSpecification", BaseTypes.STRING, false);
		super.initializeThing();
	}	
}
