package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;

import lombok.Data;

/*@EqualsAndHashCode defaults:
 *                callSuper:          false
 *                doNotUseGetters:    false
 *                exclude:		  		(none)
 *                of:		          (all (relevant (as in not static, not transient) and non-excluded) fields)
 *                onlyExplicitlyIncluded: false
 * 
 * @ToString defaults:
 *                callSuper:          false
 *                doNotUseGetters:    false
 *                exclude:		  		(none)
 *                of:		          (all (relevant (as in not static, not transient) and non-excluded) fields)
 *                includeFieldNames:  true
 *                onlyExplicitlyIncluded: false
 *                
 */
@Data
public class AbstractItemBucketEntityDataComponent implements AbstractItemComponent {
	
	/**
	 * Raw SNBT text taken from the config without parsing. It stays null when BucketEntityData is
	 * absent, and that null is passed to the stack adapter as is.
	 */
	private String snbt; // optional: can be null 

	/**
	 * Reads only BucketEntityData. The mythicItem argument is not used by this constructor.
	 */
	public AbstractItemBucketEntityDataComponent(MythicItem mythicItem, MythicConfig config) {
        if (config.isSet("BucketEntityData")) {
            this.snbt = config.getString("BucketEntityData");
        }
	}
	
	@Override
	public void apply(MythicItem mythicItem, DropMetadata dropMetadata, AbstractItemStack itemStack) {
		// The stack adapter applies this component and receives the component itself, so it must
		// handle a null snbt.
		itemStack.applyBucketEntityDataComponent(dropMetadata, this);
	}


}
