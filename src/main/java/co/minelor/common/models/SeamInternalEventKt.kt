package co.minelor.common.models
